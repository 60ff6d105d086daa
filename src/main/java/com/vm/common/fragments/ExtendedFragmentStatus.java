/*
 * Display states of an ExtendedFragment; LOADING shows the progress bar.
 */
package com.vm.common.fragments;

public enum ExtendedFragmentStatus
{
    LOADING,
    VISUALIZATION,
    SELECTING
}

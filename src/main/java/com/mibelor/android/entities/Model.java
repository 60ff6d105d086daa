/*
 * Empty class with no fields or methods beyond its declaration.
 */
package com.mibelor.android.entities;

public class Model {
	
}

package com.vm.common.utils.quickreturn;

/**
 * Selects which bars the quick-return behaviour applies to; BOTH covers header and footer
 * together.
 */
public enum QuickReturnType {

	/**
	 * The QuickReturn type for header
	 */
	HEADER,
	
	/**
	 * The QuickReturn type for footer
	 */
	FOOTER,
	
	/**
	 * The QuickReturn type for both header and footer
	 */
	BOTH,
	
	/**
	 * The QuickReturn type for a google plus style header
	 */
	GOOGLE_PLUS,
	
	/**
	 * The QuickReturn type for a twitter style header
	 */
	TWITTER
}

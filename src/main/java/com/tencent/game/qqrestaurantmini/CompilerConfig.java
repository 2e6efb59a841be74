/*
 * Holds one build-time flag, USE_PIC_LOGO, fixed at true.
 */
package com.tencent.game.qqrestaurantmini;

class CompilerConfig
{
	/**
	 * A compile-time constant, so code that reads it must be rebuilt when it changes.
	 */
	public final static boolean USE_PIC_LOGO = true;
}

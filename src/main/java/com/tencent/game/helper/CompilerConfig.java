/*
 * Holds two fixed boolean switches, which Java treats as compile-time constants.
 */
package com.tencent.game.helper;

/*
 * m3e 编译控制参数
 */
public class CompilerConfig {
	public static final boolean USE_NODEL_RES_DIR = false;
	public static final boolean USE_PIC_LOGO = true;
}

/*
 * A row's data, which names the cell class that can draw it.
 */
package com.welvaRen.ui.common;

/**
 * What one row of an AJListActivity shows, and the cell class that shows it.
 */
public abstract class AJResource {
	public boolean m_isEnable = true;

	public abstract Class<? extends AJListCellView> GetCellClass();
}

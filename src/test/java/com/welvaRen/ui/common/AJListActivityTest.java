/*
 * Robolectric tests of AJListActivity's list. Rows added with AddResouce appear after Reload,
 * which pads the adapter with empty cells up to a screenful, gives each cell class its own view
 * type, and turns scrolling on once rows (or extra empty cells) reach a screenful. Small cell
 * classes with a fixed 100-pixel content view make the visible count predictable, and Row ties
 * each resource to one of them. Further tests cover nested scroll switches, cancelling image
 * downloads for recycled cells, the rank screen and the navigation bar.
 */
package com.welvaRen.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.SdkTestSupport;
import com.welvaRen.customItem.AJNaviBar;
import com.welvaRen.ui.AJRankActivity;
import com.welvaRen.ui.AJRankCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AJListActivityTest {
	/**
	 * Its content view is laid out 100 px tall, so a content area of m_contentHeight pixels fits
	 * m_contentHeight / 100 of these cells; for 470 that is 4.
	 */
	public static class TallCell extends AJListCellView {
		public TallCell(Context context) {
			super(context);
			m_contentView = new View(context);
			addView(m_contentView, new RelativeLayout.LayoutParams(10, 100));
		}
	}

	/**
	 * Same height as TallCell but a distinct class, so the list has to give it its own view type.
	 */
	public static class OtherCell extends TallCell {
		public OtherCell(Context context) {
			super(context);
		}
	}

	/**
	 * Counts CancelDownLoadImages calls instead of cancelling anything, so a test can see how
	 * often the activity reached this cell.
	 */
	public static class CountingCell extends TallCell {
		int cancels;

		public CountingCell(Context context) {
			super(context);
		}

		@Override
		public void CancelDownLoadImages() {
			cancels++;
		}
	}

	/**
	 * A resource whose GetCellClass names the cell class the list builds for it.
	 */
	static class Row extends AJResource {
		final Class<? extends AJListCellView> cell;

		Row(Class<? extends AJListCellView> cell) {
			this.cell = cell;
		}

		public Class<? extends AJListCellView> GetCellClass() {
			return cell;
		}
	}

	public static class ListScreen extends AJListActivity {
	}

	private ListScreen screen;

	@Before
	public void setUp() {
		SdkTestSupport.initialize();
		screen = Robolectric.buildActivity(ListScreen.class).setup().get();
		// The template cell is set after setup; the visible count checked in the first test
		// matches TallCell's 100 px height.
		screen.SetTemplateCells(TallCell.class);
	}

	private ListAdapter adapter() {
		return screen.m_listView.getAdapter();
	}

	@Test
	public void rowsArePaddedToAScreenfulAndScrollOnlyWhenTheyOverflow() {
		int visible = screen.m_numVisibleCells;
		assertEquals(screen.m_contentHeight / 100, visible);
		assertTrue(visible >= 2);

		// With one row, the adapter is padded with empty cells up to the visible count. The
		// padding rows are disabled, and there are two view types (TallCell and the empty cell).
		// The screen is not full, so scrolling stays off.
		screen.AddResouce(new Row(TallCell.class));
		screen.Reload();
		assertEquals(visible, adapter().getCount());
		assertFalse(screen.m_listView.IsScrollEnabled());
		assertFalse(adapter().isEnabled(1));
		assertEquals(2, adapter().getViewTypeCount());

		// Filling exactly the visible count with real rows keeps the count at visible but turns
		// scrolling on.
		for (int i = 1; i < visible; i++) {
			screen.AddResouce(new Row(TallCell.class));
		}
		screen.Reload();
		assertEquals(visible, adapter().getCount());
		assertTrue(screen.m_listView.IsScrollEnabled());

		screen.ClearResources();
		screen.AddResouce(new Row(TallCell.class));
		// Extra empty cells come after the rows instead of counting toward the padding: 1 row plus
		// visible extras gives visible + 1, for example 5 when visible is 4, and scrolling turns
		// on.
		screen.m_numExtraEmptyCells = visible;
		screen.Reload();
		assertEquals(visible + 1, adapter().getCount());
		assertTrue(screen.m_listView.IsScrollEnabled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rankRowsTakeTheirLayoutsHeightSoALongRankListScrolls() {
		// Here AJRankActivity's own rank cell sets the row height, not TallCell; 14 rows make the
		// list scroll and 3 do not.
		AJRankActivity rank = Robolectric.buildActivity(AJRankActivity.class).setup().get();
		for (int i = 0; i < 14; i++) {
			rank.AddResouce(new AJRankCell.RankValue(i, i));
		}
		rank.Reload();
		assertTrue(rank.m_listView.IsScrollEnabled());

		rank.ClearResources();
		for (int i = 0; i < 3; i++) {
			rank.AddResouce(new AJRankCell.RankValue(i, i));
		}
		rank.Reload();
		assertFalse(rank.m_listView.IsScrollEnabled());
	}

	@Test
	public void eachCellClassGetsItsOwnViewType() {
		screen.AddResouce(new Row(TallCell.class));
		screen.AddResouce(new Row(OtherCell.class));
		screen.AddResouce(new Row(TallCell.class));
		screen.Reload();

		// View types are numbered by the first appearance of each cell class: TallCell 0,
		// OtherCell 1, then the empty padding cell 2. A repeated class reuses its number.
		assertEquals(0, adapter().getItemViewType(0));
		assertEquals(1, adapter().getItemViewType(1));
		assertEquals(0, adapter().getItemViewType(2));
		assertEquals(2, adapter().getItemViewType(3));
		assertTrue(adapter().getView(1, null, screen.m_listView) instanceof OtherCell);
		assertTrue(adapter().getView(3, null, screen.m_listView) instanceof AJListActivity.AJEmptyListCellView);
	}

	@Test
	public void aReloadKeepsRecycledCellsInTheDownloadCalls() {
		screen.AddResouce(new Row(CountingCell.class));
		screen.Reload();
		// The same cell is passed back as convertView after Reload(false), so getView hands it out
		// twice; a single cancel shows the activity tracks it once, not once per getView call.
		CountingCell cell = (CountingCell) adapter().getView(0, null, screen.m_listView);
		screen.Reload(false);
		adapter().getView(0, cell, screen.m_listView);

		screen.CancelDownLoadImages();
		assertEquals(1, cell.cancels);
	}

	@Test
	public void scrollSwitchesNest() {
		// Disables nest: two false calls need two true calls before scrolling returns. A surplus
		// true is not saved up, since one false after it disables scrolling again.
		screen.EnableScroll(false);
		screen.EnableScroll(false);
		screen.EnableScroll(true);
		assertFalse(screen.m_listView.IsScrollEnabled());
		screen.EnableScroll(true);
		assertTrue(screen.m_listView.IsScrollEnabled());
		screen.EnableScroll(true);
		screen.EnableScroll(false);
		assertFalse(screen.m_listView.IsScrollEnabled());
	}

	/**
	 * Counts the bar's descendants whose text contains title, ignoring case as findViewsWithText
	 * does, to tell whether a title is showing.
	 */
	private static int shown(View bar, String title) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		bar.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		return found.size();
	}

	@Test
	public void theNaviBarShowsItsTitleAndATapScrollsToTheTop() {
		AJNaviBar bar = screen.m_naviBar;
		// A second SetTitle replaces the first; a custom title view then hides the text title
		// until SetTitle is called again.
		bar.SetTitle("荣誉");
		bar.SetTitle("排行榜");
		assertEquals(0, shown(bar, "荣誉"));
		bar.SetTitleView(new TextView(screen));
		assertEquals(0, shown(bar, "排行榜"));
		bar.SetTitle("排行榜");
		assertEquals(1, shown(bar, "排行榜"));
		View left1 = new View(screen);
		View left2 = new View(screen);
		// SetLeftView detaches the view it replaces.
		bar.SetLeftView(left1);
		bar.SetLeftView(left2);
		assertTrue(left1.getParent() == null && left2.getParent() == bar);
		TextView right = new TextView(screen);
		bar.SetTitleView(right, (byte) 2, 7);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) right.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(7, lp.topMargin);

		// Tapping the bar smooth-scrolls the list back to position 0 from a selection of 3.
		screen.m_listView.setSelection(3);
		bar.performClick();
		assertEquals(0, shadowOf(screen.m_listView).getSmoothScrolledPosition());
	}
}

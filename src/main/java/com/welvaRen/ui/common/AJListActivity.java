/*
 * Shows AJResource items in an AJListView, building each row from the first public constructor of
 * the resource's cell class and padding with empty rows so the list fills the visible height.
 * Subclasses add resources, call SetTemplateCells to size rows from the content height measured in
 * onCreate, then call Reload. Cell images download on first display and again once scrolling
 * settles, and are cancelled when scrolling starts or the activity stops.
 */
package com.welvaRen.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJTools;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class AJListActivity extends AJActivity{

	/**
	 * Delay handed to AJMethodUtils.sPerformSelector before DownLoadImages runs once scrolling
	 * goes idle.
	 */
	protected final static float DOWNLOAD_IMAGE_DELAY = 0.5f;
	protected final static int LIST_VIEW_ID = 133313571;
	
	protected Vector<AJResource> m_resouces = null;
	private AJAdapter  m_adapter = null;
	protected AJListView m_listView = null;
	protected Vector<AJListCellView> m_listCellViews = null;
	protected boolean m_isFirstDisplay = true;
	/**
	 * Id of the pending scheduled download, or -1 when none is pending; kept so a new scroll can
	 * cancel it.
	 */
	protected int m_downLoadImagesMethodID = -1;
	/**
	 * Row count getCount never goes below; rows past the resources become empty cells. Stays -1
	 * until SetTemplateCells finds a positive cell height.
	 */
	protected int m_minNumCells = -1;
	protected int m_numVisibleCells = -1;
	protected int m_numExtraEmptyCells = 0;
	protected int m_contentHeight = 0;
	protected int m_cellHeight = 0;
	protected int m_lastCellHeight = 0;
	/**
	 * Maps each cell class to its view type, numbered from 0 in order of first appearance.
	 */
	protected HashMap<Class<?>, Integer> m_cellClassList = new HashMap<Class<?>, Integer>();
	/**
	 * Entries are never removed, so a recycled view can still be mapped from its earlier position.
	 */
	protected HashMap<Integer, AJListCellView> m_viewPositionMap = new HashMap<Integer, AJListCellView>();
	/**
	 * Number of EnableScroll(false) calls not yet matched by EnableScroll(true).
	 */
	protected int m_disableScrollCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);  
		m_listCellViews = new Vector<AJListCellView>();
		m_resouces = new Vector<AJResource>();
		m_listView = new AJListView(this);
		m_adapter = new AJAdapter();
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(m_itemClick);
		m_listView.setId(LIST_VIEW_ID);
		m_listView.setVerticalScrollBarEnabled(false);
		setContentView(m_listView);
		m_listView.setDivider(null);
		m_listView.setOnScrollListener(m_scrollListener);
		m_isFirstDisplay = true;
		m_listView.setVerticalFadingEdgeEnabled(false);
		// Measuring with no constraints gives the bars' natural heights, which are subtracted from
		// the screen height below to get the height rows must fill.
		m_naviBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int bottombarHeight = 0;
		if( m_bottomBar != null ){
			m_bottomBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			bottombarHeight = m_bottomBar.getMeasuredHeight();
		}
		m_listView.EnableScroll(false);
		m_contentHeight = AJTools.GetScreenHeight(this) - m_naviBar.getMeasuredHeight() - bottombarHeight;
	}
	
	public void onStop(){
		super.onStop();
		CancelDownLoadImages();
	}

	protected void SetTemplateCells(Class<? extends AJListCellView> template ){
		Constructor<?>[] cons = template.getConstructors();
		if(cons.length>0 ){
			try {
				// A throwaway cell built with this activity as its only argument, used just to
				// read its content height.
				AJListCellView templateView = (AJListCellView)cons[0]
						.newInstance( new Object[] {this} );
				int cellHeight = templateView.GetContentViewHeight();
				if( cellHeight > 0 ){
					m_cellHeight = cellHeight;
					// For example, a content height of 700 and cells of 120 give 5 visible cells
					// and a last partial cell of 100.
					m_numVisibleCells = m_contentHeight/cellHeight;
					m_minNumCells = m_numVisibleCells;
					m_lastCellHeight = m_contentHeight%cellHeight;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void Reload(){
		Reload(true);
	}
	public void Reload(boolean reset){
		m_isFirstDisplay = true;
		// With extra rows the count is resources plus extras but at least a screenful, and it
		// scrolls only when that exceeds the screen: 5 visible, 3 resources and 4 extras give 7
		// rows and scrolling.
		if( m_numExtraEmptyCells != 0 ){
			m_minNumCells = m_numExtraEmptyCells + m_resouces.size();
			if( m_minNumCells < m_numVisibleCells ){
				m_minNumCells = m_numVisibleCells;
			}
			m_listView.EnableScroll( m_minNumCells > m_numVisibleCells );
		}else{
			m_minNumCells = m_numVisibleCells;
			m_listView.EnableScroll( m_resouces.size() >= m_minNumCells );
		}
		// Cells shown from here on, new or recycled, are added by getView, and the download calls
		// walk this list.
		m_listCellViews.clear();
		// Reattaching the adapter makes the list re-read the view type count from the rebuilt map;
		// notifyDataSetChanged alone keeps the old count, so Reload(false) suits only when no new
		// cell class was added.
		if( reset ){
			GenerateResourceType();
			m_listView.setAdapter(m_adapter);
		}else
			m_adapter.notifyDataSetChanged();
	}
	
	public void GenerateResourceType(){
		m_cellClassList.clear();
		for (int i = 0; i < m_resouces.size(); i++) {
			AJResource res = m_resouces.get(i);
			Class<?> cls = res.GetCellClass();
			boolean hasFound = false;
			Set<Class<?>> c = m_cellClassList.keySet();
			// Same as a containsKey check; classes A, B, A give A=0 and B=1.
			for (Iterator<Class<?>>  iterator = c.iterator() ; iterator.hasNext();) {
			 	Class<?> cls2 = iterator.next();
			 	if(cls2 == cls){
			 		hasFound = true;
			 		break;
			 	}
			}
			if( !hasFound ){
				int index = m_cellClassList.size();
				m_cellClassList.put(cls, index);
			}
		}
	}
	
	public void AddResouce(AJResource res ){
		m_resouces.add(res);
	}
	
	public void ClearResources(){
		m_resouces.clear();
	}
	
	protected void OnCellClick(AJResource res,int position){
	}
	
	/**
	 * Called by name through AJMethodUtils.sPerformSelector, so its name must match the string
	 * used in the scroll listener.
	 */
	protected void DownLoadImages(){
		int numCells = m_listCellViews.size();
		for( int i=0;i<numCells;i++ ){
			AJListCellView cell = m_listCellViews.get(i);
			cell.DownLoadImages();
		}
		m_downLoadImagesMethodID = -1;
	}
	
	protected void CancelDownLoadImages(){
		int numCells = m_listCellViews.size();
		for( int i=0;i<numCells;i++ ){
			AJListCellView cell = m_listCellViews.get(i);
			cell.CancelDownLoadImages();
		}
	}

	AdapterView.OnItemClickListener m_itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if( position < m_resouces.size() )
				OnCellClick(m_resouces.get(position), position);
		}
	};
	
	AbsListView.OnScrollListener m_scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
	         if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ){
	        	 m_downLoadImagesMethodID = AJMethodUtils.sPerformSelector(AJListActivity.this, "DownLoadImages",
						DOWNLOAD_IMAGE_DELAY);
	         }
	         else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ||
	        		 scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ){
	        	 // Once the user scrolls, getView stops starting downloads, and any pending
	        	 // download is cancelled until the list is idle again.
	        	 m_isFirstDisplay = false;
	        	 if( m_downLoadImagesMethodID != -1 ){
	        		 AJMethodUtils.sCancelPerformSelector(m_downLoadImagesMethodID);
	        		 m_downLoadImagesMethodID = -1;
	        	 }
	         }
		}
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	
	public class AJAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			int numCells = m_resouces.size();
			if( numCells < m_minNumCells )
				numCells = m_minNumCells;
			return numCells;
		}

		@Override
		public Object getItem(int arg0) {
			AJResource resouce = null;
			if( arg0 < m_resouces.size() )
				resouce = m_resouces.get(arg0);
			return resouce;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public boolean isEnabled( int position ){
			boolean isEnable = false;
			if( position < m_resouces.size() ){
				AJResource resouce = m_resouces.get(position);
				isEnable = resouce.m_isEnable;
				
			}
			return isEnable;
		}
		
		@Override
		public int getItemViewType( int position ){
			int type;
			if( position < m_resouces.size() ){
				AJResource resouce = m_resouces.get(position);
				type = m_cellClassList.get(resouce.GetCellClass());
			}else
				type = m_cellClassList.size();
			return type;
		}
		
		@Override
		public int getViewTypeCount(){
			int numType = m_cellClassList.size();
			// The extra type is counted only when padding rows exist, and the total is kept at
			// least 1, as the list needs.
			if( m_resouces.size() < m_minNumCells )
				numType++;
			if( numType < 1 )
				numType = 1;
			return numType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if( position < m_resouces.size() ){
				AJResource resouce = m_resouces.get(position);
				// A cell is rebuilt when none is recycled or the recycled one is of another class
				// than the resource needs.
				if (convertView == null || resouce.GetCellClass() != convertView.getClass() ) {
					try {
						Constructor<?>[] cons = resouce.GetCellClass().getConstructors();
						if(cons.length>0 ){
							convertView = (AJListCellView)cons[0]
									.newInstance( new Object[] {AJListActivity.this} );
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// a recycled cell is listed again after Reload cleared the list
				if (!m_listCellViews.contains(convertView))
					m_listCellViews.add((AJListCellView) convertView);
				((AJListCellView)convertView).SetResource(resouce);
				// Only before the first scroll; later downloads come from the idle-scroll
				// callback.
				if(m_isFirstDisplay ){
					((AJListCellView)convertView).DownLoadImages();
				}
			}else{
				if( convertView == null ){
					convertView = new AJEmptyListCellView( AJListActivity.this, m_cellHeight );
				}
			}
			m_viewPositionMap.put(position, (AJListCellView)convertView);
			boolean isOdd = position % 2==1;
			((AJListCellView)convertView).SetIsOdd( isOdd );
			return convertView;
		}
	}
	
	/**
	 * Returns null for positions never shown, and the cell may now be showing another position.
	 */
	public AJListCellView GetCellByPosition(int position){
		return m_viewPositionMap.get(position);
	}
	
	public void EnableScroll( boolean isEnable ){
		// Calls false, false, true leave the list locked, and a second true unlocks it; extra true
		// calls clamp the count at 0. Reload sets scrolling directly without this count.
		if( isEnable ){
			m_disableScrollCount--;
			if( m_disableScrollCount <= 0 ){
				m_listView.EnableScroll( true );
				m_disableScrollCount = 0;
			}
		}else{
			m_disableScrollCount++;
			if( m_disableScrollCount > 0 )
				m_listView.EnableScroll( false );
		}
	}
	
	/**
	 * Placeholder row of the given height that cannot be selected.
	 */
	public static class AJEmptyListCellView extends AJListCellView{
		public AJEmptyListCellView( Context context, int height ){
			super(context);
			View dummyView = new View(context);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
			addView( dummyView, lp );
			m_contentView = dummyView;
			m_canSelect = false;
		}
	}
	
	/**
	 * Pins the bar to the top of m_contentView and puts the list below it; the list's layout
	 * params must be RelativeLayout ones, and the bar needs an id for the BELOW rule.
	 */
	protected void AddSectionBar( View sectionBar ){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	    		android.view.ViewGroup.LayoutParams.MATCH_PARENT,
	    		android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		m_contentView.addView(sectionBar, lp);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) m_listView.getLayoutParams();
		rlp.addRule(RelativeLayout.BELOW, sectionBar.getId() );
		m_contentView.requestLayout();
	}
	
	public void OnTitlePressed(){
		m_listView.smoothScrollToPosition(0);
	}
}

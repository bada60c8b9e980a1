/*
 * Bottom-tab activity that switches fragments in a container: initTab finds the tab views and the
 * container by resource names, marks the first tab selected and attaches its fragment, and tab
 * clicks go through show, which hides the current fragment and adds or shows the chosen one.
 * Subclasses build fragments in onNewFragment and may veto or react to a switch through
 * beforeTabChange and afterTabChange. initTab must run after the content view is set, because it
 * looks the tabs up with findViewById.
 */
package newx.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public abstract class TabActivity extends BaseFragmentActivity {
	private int tabContainerId;
	private TabClickListener listener = new TabClickListener();
	/**
	 * Maps each tab view's id to its index so a click can be turned back into a tab position.
	 */
	private Map<Integer, Integer> tabIdMap = new HashMap<Integer, Integer>();
	private int currentTab = 0;
	private String[] tabTags;
	private int selectedColor;
	private int normalColor;
	private TextView[] tabViews;
	private Fragment[] fragments;
	private String packageName;
	private int tabCount; 
	private int[] normalIcons; 
	private int[] selectedIcons;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected boolean beforeTabChange(int index) { return true; }
	protected void afterTabChange(int index) {}
	
	/**
	 * The number of tabs comes from normalIcons; selectedIcons must be at least as long, and views
	 * with ids named tab0, tab1 and so on up to the count, plus one named container, must exist in
	 * the layout.
	 */
	protected void initTab(int[] normalIcons, int[] selectedIcons, int normalColor, int selectedColor) {
		this.normalIcons = normalIcons;
		this.selectedIcons = selectedIcons;
		this.selectedColor = getResources().getColor(selectedColor);
		this.normalColor = getResources().getColor(normalColor);
		this.tabCount = normalIcons.length;
		tabViews = new TextView[tabCount];
		fragments = new Fragment[tabCount];
		tabTags = new String[tabCount];
		packageName = getPackageName();
		tabContainerId = getResources().getIdentifier("container", "id", packageName);
		for (int i = 0, t = tabCount; i < t; i++){
			// getIdentifier resolves an id by name at run time, so the tab ids need not be known
			// to this class; e.g. the third tab is looked up as tab2.
			int viewId = getResources().getIdentifier("tab" + i, "id", packageName);
			tabIdMap.put(viewId, i);
			tabViews[i] = (TextView)findViewById(viewId);
			tabViews[i].setTextColor(i == currentTab ? this.selectedColor : this.normalColor);
			tabViews[i].setCompoundDrawablesWithIntrinsicBounds(0, i == currentTab ? selectedIcons[i] : normalIcons[i], 0, 0);
			tabViews[i].setOnClickListener(listener);
			tabTags[i] = "tab" + i;
			// After a recreation the fragment manager has restored the tabs' fragments; they are
			// kept and hidden, and the first tab's is shown again below.
			fragments[i] = getSupportFragmentManager().findFragmentByTag(tabTags[i]);
			if (fragments[i] != null && i != currentTab) {
				getSupportFragmentManager().beginTransaction().hide(fragments[i]).commit();
			}
		}
		// Only the first tab's fragment is built here, unless it was restored. The others are
		// built the first time show selects them.
		if (fragments[currentTab] == null) {
			fragments[currentTab] = onNewFragment(currentTab);
			getSupportFragmentManager().beginTransaction().add(tabContainerId, fragments[currentTab], tabTags[currentTab]).commit();
		} else {
			getSupportFragmentManager().beginTransaction().show(fragments[currentTab]).commit();
		}
	}
	
	protected void show(int index) {
		// A repeat click on the current tab, or a false from beforeTabChange, leaves everything
		// unchanged.
		if (currentTab != index && beforeTabChange(index)) {
			if (fragments[index] == null) {
				fragments[index] = onNewFragment(index);
				// commitAllowingStateLoss lets a switch go through even after state has been
				// saved.
				getSupportFragmentManager().beginTransaction().hide(fragments[currentTab]).add(tabContainerId, fragments[index], tabTags[index]).commitAllowingStateLoss();
			} else{
				getSupportFragmentManager().beginTransaction().hide(fragments[currentTab]).show(fragments[index]).commitAllowingStateLoss();
			}
			tabViews[currentTab].setTextColor(normalColor);
			tabViews[currentTab].setCompoundDrawablesWithIntrinsicBounds(0, normalIcons[currentTab], 0, 0);
			tabViews[index].setTextColor(selectedColor);
			tabViews[index].setCompoundDrawablesWithIntrinsicBounds(0, selectedIcons[index], 0, 0);
			currentTab = index;
			afterTabChange(index);
		}
	}
	
	protected abstract Fragment onNewFragment(int position);
	
	class TabClickListener implements View.OnClickListener{
		@Override
		public final void onClick(View v) {
			int index = tabIdMap.get(v.getId());
			show(index);
		}
	}
}

package com.zenvilin.flower.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail theme overrides, sets the layout and the toolbar, and
 * handles Up. A detail screen goes back to its gallery; any other screen starts its parent, the
 * first class of getParentClassNamesArray() that loads.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	protected abstract void setContentView();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isParentReachable();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isDetailActivity())
			getTheme().applyStyle(getDetailOverridesResId(), true);
		setContentView();
		if (isToolbarEnabled()) {
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	protected void setToolbarTitle(int titleResId) {
		setTitle(titleResId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home)
			return super.onOptionsItemSelected(item);
		if (isDetailActivity()) {
			finish();
		} else {
			Class<?> parentClass = findParentClass(getParentClassNamesArray());
			if (parentClass != null) {
				Intent intent = new Intent(this, parentClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		return true;
	}

	private static Class<?> findParentClass(String[] classNames) {
		for (String className : classNames) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				// try the next name
			}
		}
		return null;
	}

	public static class ActivityHelper {

		/**
		 * True when the activity's parent class names name a class that loads and is not the
		 * activity's own.
		 */
		public boolean isParentReachable(Activity activity, String themeName) {
			Class<?> parentClass = findParentClass(((AndromoActivity) activity).getParentClassNamesArray());
			return parentClass != null && parentClass != activity.getClass();
		}
	}
}

/*
 * Loads the image rows of one call through CallLogDataSource into an ImageCursorAdapter that feeds
 * a Gallery. Selecting an item copies the Bitmap kept on that item's view tag into the large
 * ImageView, so nothing is decoded in this class. Deleting removes the row, queries again and
 * swaps the new cursor into the adapter, closing the screen once no image is left. The adapter
 * holds the current cursor from onCreate until onDestroy.
 */
package com.obbefen.m54.odp.control;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obbefen.m54.R;
import com.obbefen.m54.support.CallLogDataSource;

/**
 * Shows the snapshots stored for one door-phone call: thumbnails in a gallery, the picked one
 * large. A long press on a thumbnail offers to delete it.
 */
public class ODPCallLogImageView extends Activity {

	private static final String TAG = "ODPCallLogImageView";
	/**
	 * The same columns are requested in onCreate and after each delete, so the adapter always gets
	 * the same cursor layout.
	 */
	private static final String[] PROJECTION = new String[] { "_id", "odp_image" };
	private static final int MENU_DELETE = 1;
	private long mOdpCallId;
	private ImageView mImageView;
	private ImageCursorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_calllog_image_view);
		// -1 when the extra is absent; it is still passed to the query, and only a null cursor
		// ends the screen.
		mOdpCallId = getIntent().getLongExtra("com.obbefen.com.CALL_ODP_INFO", -1);
		Log.i(TAG, "odp call id =" + mOdpCallId);
		Cursor cursor = CallLogDataSource.getInstance(this).getCursorOdpImages(mOdpCallId, PROJECTION);
		if (cursor == null) {
			// Ends before any view or adapter is set up, so mAdapter stays null and onDestroy must
			// check it.
			finish();
			return;
		}
		mImageView = findViewById(R.id.image_view);
		Gallery gallery = findViewById(R.id.gallery);
		// Thumbnails 96 x 72 dp.
		float density = getResources().getDisplayMetrics().density;
		// The cast truncates the size: at density 1.5 the thumbnails are 144 x 108 px, and at 2.0
		// they are 192 x 144 px.
		mAdapter = new ImageCursorAdapter(this, cursor, (int) (96 * density), (int) (72 * density));
		gallery.setAdapter(mAdapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The bitmap is read from the item view's tag under TAG_BITMAP_ID, not decoded
				// here.
				mImageView.setImageBitmap((Bitmap) view.getTag(R.id.TAG_BITMAP_ID));
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Clears the large image when the gallery has no selection.
				mImageView.setImageBitmap(null);
			}
		});
		registerForContextMenu(gallery);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// This is the only item offered, so onContextItemSelected returns false for any other id.
		menu.add(0, MENU_DELETE, 1, R.string.odp_delete_image);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() != MENU_DELETE) {
			return false;
		}
		// The adapter's item id is the image row's _id.
		long imageId = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
		CallLogDataSource dataSource = CallLogDataSource.getInstance(this);
		dataSource.delOdpImage(imageId);
		Cursor cursor = dataSource.getCursorOdpImages(mOdpCallId, PROJECTION);
		// changeCursor closes the cursor it replaces.
		mAdapter.changeCursor(cursor);
		if (cursor.getCount() == 0) {
			// The emptied cursor stays in the adapter until onDestroy closes it.
			finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			// Closes the cursor.
			mAdapter.changeCursor(null);
		}
	}
}

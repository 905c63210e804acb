/*
 * Shows image blobs from cursor rows as ImageViews sized for a Gallery. The CursorAdapter base
 * calls newView to build a view with fixed or wrap-content layout params, then calls bindView to
 * decode the row's "odp_image" blob into a Bitmap and display it. Each bound view also keeps that
 * bitmap and the row's "_id" as view tags.
 */
package com.obbefen.m54.odp.control;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obbefen.m54.R;

public class ImageCursorAdapter extends CursorAdapter
{
	/**
	 * Both sizes stay 0 when the two-argument constructor is used, which makes newView fall back
	 * to wrap content.
	 */
	private int mWidth;
	private int mHeight;

	public ImageCursorAdapter(Context context, Cursor c)
	{
		super(context, c);
	}

	public ImageCursorAdapter(Context context, Cursor c, int width, int height)
	{
		super(context, c);
		mHeight = height;
		mWidth = width;
	}

	// bindview是将结果集中的数据与布局中的控件进行对应的地方
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// cursor.getString("Column String")这种写法，“Column
		// String”指
		// 与数据库中对应的列的列名，可以减少由于数据库中的列的顺序改变造成的问题
		byte[] in = cursor.getBlob(cursor
				.getColumnIndex("odp_image"));
		long id = cursor.getLong(cursor
				.getColumnIndex("_id"));
		// The whole blob is decoded at full size, so any shrinking comes only from the view's
		// layout params.
		Bitmap bmpout = BitmapFactory.decodeByteArray(in, 0, in.length);
		ImageView imageview = (ImageView) view;
		imageview.setImageBitmap(bmpout);
		// Tags are keyed by resource ids so the bitmap and the id can both be stored on the same
		// view.
		view.setTag(R.id.TAG_BITMAP_ID, bmpout);
		view.setTag(R.id.TAG_IMGID_ID, id);
	}

	// newView方法是用来创建一个view对象，用来显示数据
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		ImageView imageview = new ImageView(context);
		imageview.setAdjustViewBounds(true);
		// Both sizes must be nonzero, so width 120 with height 0 still gets wrap content.
		if (mWidth != 0 && mHeight != 0)
		{
			imageview.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
		}
		else
		{
			imageview.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return imageview;
	}
}

/*
 * Reads image records from the device's external MediaStore image table, limited to JPEG, BMP and
 * PNG MIME types and sorted newest first by date added. getPhotoPath returns the file paths of
 * those images, either across every bucket or within one bucket ID. getBucketList runs the same
 * query and groups the rows into one entry per bucket, each previewed by its newest image, with a
 * leading entry for all images. Both methods share the static query constants, close their cursor
 * before returning, and return an empty list when the query yields no cursor or no rows.
 */
package com.calberia.cangjiaquan.album.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.BucketEntity;
import com.calberia.cangjiaquan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class AlbumHelper
{

	/**
	 * The three MIME types fill the three placeholders of mSelection in order, and both methods
	 * use the same projection.
	 */
	private final static String[] mSelectionArgs = { "image/jpeg", "image/bmp", "image/png" },
			mProjection = { Media._ID, Media.MINI_THUMB_MAGIC, Media.DATA, Media.BUCKET_DISPLAY_NAME,
					Media.BUCKET_ID };
	private final static String mSelection = Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=? or " + Media.MIME_TYPE
			+ "=?", mOrderBy = Media.DATE_ADDED + " DESC";

	public static ArrayList<String> getPhotoPath(ContentResolver cr, String album_id)
	{
		Cursor cursor = null;
		ArrayList<String> pathlist = new ArrayList<String>();
		// When CommonUtils.isNull accepts album_id, every bucket is queried; otherwise a fourth
		// placeholder limits the rows to that bucket ID.
		if (CommonUtils.isNull(album_id))
		{
			cursor = cr.query(Media.EXTERNAL_CONTENT_URI, mProjection, mSelection, mSelectionArgs, mOrderBy);
		}
		else
		{
			String selection = "(" + Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=? or " + Media.MIME_TYPE
					+ "=?) and " + Media.BUCKET_ID + "=?";
			// This local array shadows the static one, and album_id must come last to match the
			// bucket placeholder.
			String[] mSelectionArgs = { "image/jpeg", "image/bmp", "image/png", album_id };
			cursor = cr.query(Media.EXTERNAL_CONTENT_URI, mProjection, selection, mSelectionArgs, mOrderBy);
		}
		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				String path;
				do
				{
					// getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is
					// absent from the result.
					int pathColumn = cursor.getColumnIndexOrThrow(Media.DATA);
					path = cursor.getString(pathColumn);
					pathlist.add(path);
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}

		return pathlist;
	}

	public static ArrayList<BucketEntity> getBucketList(Context context, ContentResolver cr)
	{
		ArrayList<BucketEntity> bucketEntityList = new ArrayList<BucketEntity>();
		HashSet<String> bucketIdsSet = new HashSet<String>();
		// Rows arrive newest first, so the first row seen for a bucket holds that bucket's newest
		// image.
		Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, mProjection, mSelection, mSelectionArgs, mOrderBy);

		if (cursor != null)
		{
			int bucketIdColumn = cursor.getColumnIndex(Media.BUCKET_ID);
			int bucketNameColumn = cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
			int mediaPathColumn = cursor.getColumnIndex(Media.DATA);

			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				// Entry covering all images; added in front once the first preview is known
				BucketEntity allBucket = new BucketEntity();
				allBucket.setBucketId(null);
				allBucket.setBucketName(context.getString(R.string.gallery));
				do
				{
					String bucketId = cursor.getString(bucketIdColumn);
					// HashSet.add returns false for a bucket ID already seen, so only a bucket's
					// first row creates an entry; rows from buckets A, B, A give entries A and B,
					// with A previewed by the first row.
					if (bucketIdsSet.add(bucketId))
					{
						BucketEntity bucket = new BucketEntity();
						bucket.setBucketId(bucketId);
						bucket.setBucketName(cursor.getString(bucketNameColumn));
						bucket.setPreviewPath(cursor.getString(mediaPathColumn));
						// The first new bucket supplies the all-images preview and adds that entry
						// just before itself, so it sits at index 0.
						if (allBucket.getPreviewPath() == null)
						{
							allBucket.setPreviewPath(cursor.getString(mediaPathColumn));
							bucketEntityList.add(allBucket);
						}
						bucketEntityList.add(bucket);
					}
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}

		return bucketEntityList;
	}
}

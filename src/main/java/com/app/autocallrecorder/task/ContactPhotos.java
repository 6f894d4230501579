/*
 * Looks up a contact photo for a phone number with two queries. The phone filter URI gives the
 * PHOTO_ID of the first match sorted by display name, and that id is then read as a Data row whose
 * photo blob is decoded to a Bitmap. Any miss or exception along the way returns null.
 */
package com.app.autocallrecorder.task;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactPhotos {

  private static final String[] photoIdProjection = {
      ContactsContract.CommonDataKinds.Phone.PHOTO_ID
  };

  private static final String[] photoDataProjection = {
      ContactsContract.CommonDataKinds.Photo.PHOTO
  };

  /**
   * Loads the contacts photo by a phone number.
   * @param number The phone number
   * @return The photo Bitmap
   */
  public static Bitmap loadContactPhoto(Context c, String number) {
        ContentResolver contentResolver = c.getContentResolver();
    // A null id means the lookup found no row or failed, so decoding is skipped.
    Integer thumbnailId = queryPhotoId(contentResolver, number);

    if (thumbnailId != null) {
      Bitmap photo = decodePhoto(contentResolver, thumbnailId);

      if (photo != null) {
        return photo;
      }
    }
    return null;
  }

  private static Integer queryPhotoId(ContentResolver contentResolver, String number) {
    Integer thumbnailId = null;

    Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
        Uri.encode(number));
    // Sorting by display name picks the same contact each time when several contacts share the
    // number.
    String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";
    Cursor cursor = contentResolver.query(uri, photoIdProjection, null, null, sortOrder);
    try {
      // thumbnailId stays null for a null or empty cursor. The finally block closes the cursor
      // even when reading throws.
      if (cursor != null && cursor.moveToFirst()) {
        thumbnailId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return thumbnailId;
  }

  private static Bitmap decodePhoto(ContentResolver contentResolver, int id) {
    try {
      // The photo id is a row id in the Data table, so it is appended to Data.CONTENT_URI.
      Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
      Cursor cursor = contentResolver.query(uri, photoDataProjection, null, null, null);
      byte[] bytes = null;
      if (cursor.moveToFirst()) {
        bytes = cursor.getBlob(0);
      }
      cursor.close();

      // A null blob gives null, and decodeByteArray also returns null for bytes it cannot decode.
      return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }
}

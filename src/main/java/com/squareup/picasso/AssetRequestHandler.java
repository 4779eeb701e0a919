package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import okio.Okio;
import okio.Source;

class AssetRequestHandler extends RequestHandler {

  // length of "file:///android_asset/"
  private static final int ASSET_PREFIX_LENGTH = 22;

  static String getFilePath(Request request) {
    return request.uri.toString().substring(ASSET_PREFIX_LENGTH);
  }

  private final Object lock = new Object();
  private final Context context;
  private AssetManager assetManager;

  AssetRequestHandler(Context context) {
    this.context = context;
  }

  /**
   * The isEmpty check keeps get(0) from failing on a file URI with no path segments.
   */
  @Override public boolean canHandleRequest(Request data) {
    Uri uri = data.uri;
    return ("file".equals(uri.getScheme()) //
        && !uri.getPathSegments().isEmpty() //
        && "android_asset".equals(uri.getPathSegments().get(0)));
  }

  @Override public Result load(Request request, int networkPolicy) throws IOException {
    // The null check is repeated inside the lock, so a thread that waited for the lock does not
    // call getAssets again.
    if (assetManager == null) {
      synchronized (lock) {
        if (assetManager == null) {
          assetManager = context.getAssets();
        }
      }
    }
    // open throws IOException for a missing asset, and it propagates to the caller.
    Source source = Okio.source(assetManager.open(getFilePath(request)));
    return new Result(source, Picasso.LoadedFrom.DISK);
  }
}

/*
 * Binds a cursor-backed RecyclerView list of feed items and loads each row's thumbnail off the UI
 * thread. Subclasses supply the per-row item object and click handling. onCreateViewHolder
 * inflates a row whose holder starts with an item id of -1. FaviconLoadTask fetches an image with
 * a client and Cache-Control header chosen by connection type, scales it, or falls back to
 * createThumbnail, which pads the channel's stored icon; it drops its result whenever the holder
 * was rebound meanwhile. findChannel resolves an item's channel by channel type, and
 * SwipeDeleteCallback paints a delete background under swiped rows.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;

import app.ui.CursorRecyclerViewAdapter;
import app.analytics.AnalyticsLogger;
import app.analytics.ShareHelper;
import app.util.AppConstants;
import app.db.tables.RowMapper;
import app.image.BitmapScaler;
import app.channel3.ArchiveItem;
import app.channel3.BaseItem;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.Result;
import app.network.CaptivePortalDetector;
import app.channel3.LabelChannelHelper;
import app.pool.CursorRow;
import app.prefs.PreferenceStore;
import pool.LabelChannelPool;
import app.channel2.ChannelStore;
import app.sync.ExecutorUtils;
import app.util.ResourceUtils;
import app.util.GzipSerializer;
import web.resource.WebResourceHelper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ITEMOBJ is whatever getItem returns; ItemViewHolder casts it to BaseItem, so subclasses must
 * return a BaseItem subtype.
 */
public abstract class ChannelItemAdapter<ITEMOBJ> extends CursorRecyclerViewAdapter<ChannelItemAdapter<?>.ItemViewHolder> {

	public static final int defaultCode = 0;

	/**
	 * Only the fragment constructor sets these two. createThumbnail, FaviconLoadTask and
	 * SwipeDeleteCallback read them without null checks, so those paths need an adapter built from
	 * a fragment.
	 */
	public FragmentActivity activity = null;
	public ChannelItemListFragment3 fragment = null;
	/**
	 * Target size handed to BitmapScaler.scale in createThumbnail, kept at a multiple of 16.
	 */
	public final int faviconSize;
	/**
	 * Side length createThumbnail pads icons to, and the length FaviconLoadTask scales the shorter
	 * side of a fetched image to.
	 */
	public final int thumbnailSize;
	/**
	 * Both flags are read from preferences once at construction, so a later preference change
	 * needs a new adapter to take effect.
	 */
	public final boolean useSmallIcons;
	public final boolean useRoundedCorners;
	/**
	 * Each adapter has its own pool for image work; onDetachedFromRecyclerView shuts it down.
	 */
	public final ThreadPoolExecutor imageExecutor;

	/**
	 * Non-static, so its constructor can call the enclosing adapter's getItem.
	 */
	public final class ItemViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Each holder owns its own item object; FaviconLoadTask compares this object's id with the
		 * id it loaded for, to detect rebinding.
		 */
		public BaseItem item;

		public int position = -1;
		public int previousPosition = -1;
		/** visibility last applied to the whole row (ChannelItemListAdapter hides deleted rows) */
		public int rowVisibility = View.VISIBLE;

		/**
		 * These are looked up by id and stay null if the inflated layout lacks them; onPostExecute
		 * checks thumbnailView for null.
		 */
		public final AppCompatImageView thumbnailView;
		public final AppCompatTextView headerView;
		public final AppCompatTextView titleView;

		/**
		 * Left null here; nothing in this class assigns them.
		 */
		public AppCompatImageView iconView = null;
		public AppCompatImageView badgeView = null;
		public AppCompatImageView actionView = null;

		public ItemViewHolder(Context context, ViewGroup layout) {
			super(layout);

			// The selector background is only set when the layout contains the row container, and
			// each holder gets a fresh drawable.
			ViewGroup channelItemListRow = layout.findViewById(R.id.channelItemListRow);
			if (channelItemListRow != null) {
				channelItemListRow.setBackground(ShareHelper.createSelectorDrawable(context));
			}

			// An id of -1 marks the holder as not yet bound to any row.
			item = (BaseItem) ChannelItemAdapter.this.getItem();
			item.id = -1L;

			this.thumbnailView = layout.findViewById(R.id.channelItemListRow_thumbnail);
			this.headerView = layout.findViewById(R.id.channelItemListRow_itemHeader);
			this.titleView = layout.findViewById(R.id.channelItemListRow_itemTitle);
		}

	}

	/**
	 * Called once per holder, from the ItemViewHolder constructor.
	 */
	public abstract ITEMOBJ getItem();

	/**
	 * Leaves fragment and activity null.
	 */
	public ChannelItemAdapter(Context context, Cursor c, int flags) {
		super(c, flags);
		this.fragment = null;
		Resources resources = context.getResources();

		int faviconSize = resources.getDimensionPixelSize(R.dimen.favicon_size);
		// round down to a multiple of 16
		int remainder = faviconSize % 16;
		// Example: 50 px gives remainder 2, so faviconSize is 48; 64 px has remainder 0 and stays
		// 64.
		this.faviconSize = remainder != 0 ? faviconSize - remainder : faviconSize;
		this.thumbnailSize = resources.getDimensionPixelSize(R.dimen.thumbnail_size);

		this.useSmallIcons = PreferenceStore.NumericSettings.isShowItemThumbnail();
		this.useRoundedCorners = PreferenceStore.ChannelSettings.isSwipeToDelete();

		this.imageExecutor = ExecutorUtils.createExecutor("ImageLoader",10, false);
	}

	/**
	 * Takes the activity and resources from the fragment, so the fragment must already be attached
	 * to a context.
	 */
	public ChannelItemAdapter(ChannelItemListFragment3 fragment, Cursor c, int flags) {
		super(c, flags);
		this.fragment = fragment;
		this.activity = fragment.getActivity();
		Resources resources = fragment.getResources();

		int faviconSize = resources.getDimensionPixelSize(R.dimen.favicon_size);
		// round down to a multiple of 16
		int remainder = faviconSize % 16;
		this.faviconSize = remainder != 0 ? faviconSize - remainder : faviconSize;
		this.thumbnailSize = resources.getDimensionPixelSize(R.dimen.thumbnail_size);

		this.useSmallIcons = PreferenceStore.NumericSettings.isShowItemThumbnail();
		this.useRoundedCorners = PreferenceStore.ChannelSettings.isSwipeToDelete();

		this.imageExecutor = ExecutorUtils.createExecutor("ImageLoader",10, false);
	}

	/**
	 * Result depends on channel.channelType. For type 1, a ChannelItem is matched by channelId
	 * against rows of the shared label-channel cursor, and an ArchiveItem gives null. Types 16 and
	 * 256 load the channel by the item's channelId, and type 32 passes channel itself through
	 * GzipSerializer. Any other type returns null.
	 */
	public static ChannelObj findChannel(ChannelObj channel, BaseItem item) {
		int channelType = channel.channelType;
		ChannelObj found = null;
		if (1 == channelType) {
			if (item instanceof ChannelItem) {
				CursorRow<Cursor> pool = LabelChannelHelper.cursorHolder;
				Cursor cursor = (Cursor) pool.source;
				// A missing shared cursor is logged and thrown rather than treated as "not found".
				if (cursor == null) {
					AnalyticsLogger.logError("gf5UKWe6y3VKy9wQwhPWaufN", "IllegalState", "associatedLabelChannelCursor",
							"unexpected cursor (null)");
					throw new IllegalStateException("unexpected cursor (null) at gf5UKWe6y3VKy9wQwhPWaufN");
				}
				// Moving the shared cursor happens under its monitor, which excludes any other
				// code that locks the same cursor. A closed cursor yields null.
				synchronized (cursor) {
					if (true != cursor.isClosed()) {
						long channelId = ((ChannelItem) item).channelId;
						ChannelObj candidate = new ChannelObj();
						RowMapper mapper = (RowMapper) pool.getObject(CursorRow.KEY_4);
						// scan the label channels from the last row backwards
						int count = cursor.getCount();
						// Walks rows from last to first. Example: count 3 visits positions 2, 1
						// and 0, then stops at count 0. It also stops if moveToPosition fails.
						while (true) {
							int rowPosition = count - 1;
							if (count <= 0 || !cursor.moveToPosition(rowPosition)) {
								break;
							}
							// The same candidate object is overwritten for every row, but the loop
							// breaks on a match, so found keeps that row's values.
							mapper.readRow(cursor, candidate);
							if (channelId == candidate.id.longValue()) {
								found = candidate;
								break;
							}
							count = rowPosition;
						}
					}
				}
			} else if (!(item instanceof ArchiveItem)) {
				// Type-1 channels accept only ChannelItem and ArchiveItem; any other item is
				// logged and thrown.
				String message = "unknown baseItemObj (" + item + ")";
				AnalyticsLogger.logError("qBVT9mqZKYr2GfjehdTcrL28", "UnsupportedOperation", "BaseItemObj", message);
				throw new UnsupportedOperationException(message.concat(" at qBVT9mqZKYr2GfjehdTcrL28"));
			}
		} else if (16 != channelType && 256 != channelType) {
			if (32 == channelType) {
				found = (ChannelObj) GzipSerializer.deserialize(GzipSerializer.serialize(channel));
			}
		} else {
			// The item is cast to ChannelItem without a check. The loaded channel is released to
			// LabelChannelPool only after its last read, the serialize call.
			ChannelObj loaded = ChannelStore.findChannelById(((ChannelItem) item).channelId);
			found = (ChannelObj) GzipSerializer.deserialize(GzipSerializer.serialize(loaded));
			LabelChannelPool.release(loaded, "UKNwR9S2NDzn4ux5wDU7FPPe");
		}
		return found;
	}

	@Override
	public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		if (this.imageExecutor != null) {
			this.imageExecutor.shutdownNow();  // drops queued image loads and interrupts running ones
		}
	}

	public abstract void onItemClick(View view, int position);

	public abstract void onItemLongClick(View view, int position);

	/**
	 * Needs at least one BaseItem argument and reads adapter.fragment. The drawable is built on a
	 * background thread and applied in onPostExecute only if the holder still shows the same row.
	 */
	public static final class FaviconLoadTask extends AsyncTask<BaseItem, Void, Drawable> {

		public final ChannelItemAdapter<?> adapter;
		public final ChannelItemAdapter<?>.ItemViewHolder holder;
		public final ChannelObj channel;
		public final int position;
		/**
		 * Stays -1 until doInBackground records the id of the item being loaded.
		 */
		public long lastItemId = -1L;

		public FaviconLoadTask(ChannelItemAdapter<?> adapter, ChannelItemAdapter<?>.ItemViewHolder holder, ChannelObj channel, int position) {
			this.adapter = adapter;
			this.holder = holder;
			this.channel = channel;
			this.position = position;
		}

		/**
		 * It is checked before any network work, just before and just after the fetch, and again
		 * on the UI thread, since the holder can be recycled at any of these points.
		 */
		public final boolean isStale() {
			// True once holder.getBindingAdapterPosition() differs from the position given at creation, or the holder's
			// item id differs from the id captured in doInBackground.
			return (position != holder.getBindingAdapterPosition() || lastItemId != holder.item.id);
		}

		@Override
		public final Drawable doInBackground(BaseItem... params) {
			// The id must be captured before the first isStale call; otherwise the check compares
			// against -1.
			lastItemId = params[0].id;
			if (false == isStale()) {

				String url;
				// For a ChannelItem, its url is used, falling back to primaryUrl when empty; other
				// items use primaryUrl directly. The chosen URL is passed to getImageUrl.
				if (params[0] instanceof ChannelItem) {
					ChannelItem channelItem = (ChannelItem) params[0];
					url = channelItem.url;
					if (true == TextUtils.isEmpty(url)) {
						url = params[0].primaryUrl;
					}
				} else {
					url = params[0].primaryUrl;
				}
				String faviconUrl = params[0].getImageUrl(url);
				// An empty image URL skips the network entirely and ends in createThumbnail.
				if (false == TextUtils.isEmpty(faviconUrl)) {
					// The fragment's context is null once it is detached, so the application
					// context stands in.
					Context context = (this.adapter.fragment.getContext() == null) ? AppHelper.AppContextHolder.appContext : this.adapter.fragment.getContext();
					okhttp3.OkHttpClient client;

					// the connection type decides the timeouts and how stale a cached favicon may be
					int networkType = CaptivePortalDetector.getActiveConnectivityType(context);
					// Any value with bit 1, 2 or 8 set uses the shared client unchanged. 4 gets
					// 15-second timeouts and 0 gets one-second timeouts. Both are built with
					// newBuilder, so the shared client's other settings carry over. Other values
					// are logged and thrown.
					if (0 < (networkType & (1 | 2 | 8))) {
						client = WebResourceHelper.getClient(context);
					} else if (4 == networkType) {
						okhttp3.OkHttpClient.Builder builder = WebResourceHelper.getClient(context).newBuilder();
						builder.connectTimeout(15L, TimeUnit.SECONDS);
						builder.readTimeout(15L, TimeUnit.SECONDS);
						builder.writeTimeout(15L, TimeUnit.SECONDS);
						client = builder.build();
					} else if (0 == networkType) {
						okhttp3.OkHttpClient.Builder builder = WebResourceHelper.getClient(context).newBuilder();
						builder.connectTimeout(1L, TimeUnit.SECONDS);
						builder.readTimeout(1L, TimeUnit.SECONDS);
						builder.writeTimeout(1L, TimeUnit.SECONDS);
						client = builder.build();
					} else {
						String message = "unknown network type (" + networkType + ")";
						AnalyticsLogger.logError("4jZRBrsAFbFgdPZT4wZsZbpR", "UnsupportedOperation", "network", message);
						throw new UnsupportedOperationException(message.concat(" at 4jZRBrsAFbFgdPZT4wZsZbpR"));
					}

					// Types 8 and 1 accept no stale cache. Type 2 accepts entries up to 345600
					// seconds (3600 × 24 × 4) stale. Types 4 and 0 ask for only-if-cached with
					// unlimited staleness, so the response may only come from the cache.
					String maxStaleValue;
					if (8 == networkType || 1 == networkType) {
						maxStaleValue = "max-stale=" + 0;
					} else if (2 == networkType) {
						maxStaleValue = "max-stale=" + (3600 * 24 * 4);
					} else if (4 == networkType || (0 == networkType)) {
						maxStaleValue = "only-if-cached, max-stale=" + Integer.MAX_VALUE;
					} else {
						String message = "unknown network type (" + networkType + ")";
						AnalyticsLogger.logError("F2QWZGWxcz6b3462kWXUqtyF", "UnsupportedOperation", "network", message);
						throw new UnsupportedOperationException(message.concat(" at F2QWZGWxcz6b3462kWXUqtyF"));
					}
					HashMap<String, String> headers = new HashMap<>(5);
					headers.put("Cache-Control", maxStaleValue);

					// Skips the fetch when the row was recycled while the client was being
					// prepared.
					if (true == isStale()) {
						return null;
					}
					Result result = WebResourceHelper.fetchResource(client, params[0].primaryUrl, faviconUrl, headers);
					// A result that arrived for a recycled row still has its resources released
					// before returning, so nothing fetched is left open.
					if (true == isStale()) {
						if (true == result.enabled) {
							WebResourceHelper.releaseResources((Object[]) result.value);
						}
						return null;
					}
					// When result.enabled is false, no resources are released and control falls
					// through to createThumbnail. Code 2 releases resources and falls through the
					// same way. Code 5 decodes the stream at index 3. Any other code throws.
					if (result.enabled) {
						switch (result.errorCode) {
							case 2:
								WebResourceHelper.releaseResources((Object[]) result.value);
								break;
							case 5:
								Object[] arr = (Object[]) result.value;
								InputStream inputStream = (InputStream) arr[3];
								Bitmap bmp = null;
								try {
									// An OutOfMemoryError while decoding is logged and answered
									// with the stored icon. The finally block releases arr on
									// every path, including that early return.
									bmp = BitmapFactory.decodeStream(inputStream);
								} catch (OutOfMemoryError oome) {
									String eventId = AnalyticsLogger.describeThrowable(oome);
									String memoryErrorParameter = eventId + ":" + faviconUrl;
									AnalyticsLogger.logError("3K2MTKGVd3XV6Eh3Cvk4s82r", "SystemResource", eventId, memoryErrorParameter);
									Log.e("com.daldebex.mobile.android.beeReader.ui.fragment.c", "error:" + memoryErrorParameter + ":3K2MTKGVd3XV6Eh3Cvk4s82r");
									Log.e("com.daldebex.mobile.android.beeReader.ui.fragment.c", "error:" + AppConstants.getStackTrace(oome));
									return this.adapter.createThumbnail(channel);
								} finally {
									WebResourceHelper.releaseResources(arr);
								}
								// A null bitmap or one narrower or shorter than 5 px is discarded,
								// leading to createThumbnail.
								if (bmp != null && 5 <= bmp.getWidth() && 5 <= bmp.getHeight()) {
									int destWidth, destHeight;
									final int thumbnailSize = this.adapter.thumbnailSize;
									int srcWidth = bmp.getWidth();
									int srcHeight = bmp.getHeight();
									final double K = 1.0d * thumbnailSize;
									// scale the shorter side to the thumbnail size, keeping the aspect ratio
									if (srcWidth > srcHeight) {
										// Example with thumbnailSize 96: a 200x100 source becomes
										// 192x96, and a 100x300 source becomes 96x288. The clamp
										// keeps each side at least 1.
										destWidth = (int) (srcWidth * (K / srcHeight));
										if (0 >= destWidth)
											destWidth = 1;
										destHeight = thumbnailSize;
									} else {
										destWidth = thumbnailSize;
										destHeight = (int) (srcHeight * (K / srcWidth));
										if (0 >= destHeight)
											destHeight = 1;
									}
									// The filter argument false turns off bilinear filtering while
									// scaling.
									bmp = Bitmap.createScaledBitmap(bmp, destWidth, destHeight, false);
									return new BitmapDrawable(context.getResources(), bmp);
								}
								break;
							default:
								String message = "unknown result code (" + result.errorCode + ")";
								AnalyticsLogger.logError("j2npBLvVhB2DQspKThLXg5mQ", "UnsupportedOperation", "getSmartConnection", message);
								throw new UnsupportedOperationException(message.concat(" at j2npBLvVhB2DQspKThLXg5mQ"));
						}

					}
				}
				// Reached for an empty image URL, a result that is not enabled, code 2, or a
				// discarded bitmap. The channel's stored icon is used, which may itself be null.
				return this.adapter.createThumbnail(channel);
			}
			// Only a task already stale at the start returns here.
			return null;
		}

		@Override
		public final void onPostExecute(Drawable result) {
			if (false == isStale()) {
				if (holder.thumbnailView != null) {
					AppCompatImageView imageView = holder.thumbnailView;
					if (result == null) {
						boolean isClosing = (true == this.adapter.activity.isFinishing() || true == this.adapter.activity.isDestroyed());
						imageView.setImageResource(isClosing ? R.drawable.theme_blue_extra_rss_channel
								: ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableExtraRssChannel, this.adapter.activity, "R.attr.myDrawableExtraRssChannel"));
					} else {
						imageView.setImageDrawable(result);
					}
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Decodes the channel's stored icon bytes, scales them with BitmapScaler to faviconSize, then
	 * centers the result on a transparent thumbnailSize canvas. Returns null for a null channel,
	 * missing or undecodable bytes, a zero side, or a finishing or destroyed activity.
	 * FaviconLoadTask calls it from its background thread.
	 */
	public final BitmapDrawable createThumbnail(ChannelObj channel) {
		if (null == channel)
			return null;
		byte[] logoBytes = channel.getIcon();
		if (null == logoBytes)
			return null;
		Bitmap logoBitmap = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length);
		if (null == logoBitmap)
			return null;
		if (0 == logoBitmap.getWidth() || 0 == logoBitmap.getHeight()) {
			return null;
		}
		logoBitmap = BitmapScaler.scale(logoBitmap, this.faviconSize);

		boolean needsResize = false;
		int bmpWidth = logoBitmap.getWidth();
		int bmpHeight = logoBitmap.getHeight();
		int deltaWidth = 0, deltaHeight = 0;
		// A square icon is padded on both sides, a wide one only vertically, and a tall one only
		// horizontally. Example with thumbnailSize 96: 48x48 becomes 96x96 drawn at (24, 24), and
		// 64x32 becomes 64x96 drawn at (0, 32). A side larger than thumbnailSize gives a negative
		// delta, so the canvas shrinks and the logo is cropped around its center.
		if (bmpWidth == bmpHeight) {
			if (bmpWidth != this.thumbnailSize) {
				deltaWidth = this.thumbnailSize - bmpWidth;
				deltaHeight = deltaWidth;
				needsResize = true;
			}
		} else if (bmpWidth > bmpHeight) {
			deltaHeight = (this.thumbnailSize - bmpHeight);
			needsResize = true;
		} else {
			deltaWidth = (this.thumbnailSize - bmpWidth);
			needsResize = true;
		}
		if (true == needsResize) {
			// center the logo on a canvas padded to the thumbnail size
			Bitmap outBitmap = Bitmap.createBitmap(bmpWidth + deltaWidth, bmpHeight + deltaHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(outBitmap);
			final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

			canvas.drawBitmap(logoBitmap, deltaWidth / 2.0f, deltaHeight / 2.0f, paint);
			logoBitmap = outBitmap;
		}
		// No drawable is built for an activity that is finishing or destroyed.
		if (true != (true == this.activity.isFinishing() || true == this.activity.isDestroyed())) {
			return new BitmapDrawable(this.activity.getResources(), logoBitmap);
		}
		return null;
	}

	@Override
	public ChannelItemAdapter<?>.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.channel_item_list_row3, parent, false);
		view.setOnClickListener(clickListener);
		ItemViewHolder holder = new ItemViewHolder(context, view);
		// The holder is stored as the row's tag, so code given only the row view can reach it
		// through getTag.
		view.setTag(holder);
		return holder;
	}


	public static final class SwipeDeleteCallback extends androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback {

		public final ChannelItemAdapter<?> adapter;

		public final ColorDrawable background;
		public final Drawable deleteIcon;
		/**
		 * Intrinsic sizes are read once; they stay 0 when the drawable could not be loaded.
		 */
		public final int iconWidth;
		public final int iconHeight;

		public SwipeDeleteCallback(ChannelItemAdapter<?> adapter) {
			// rows are swiped away in either direction and never dragged
			super(0, androidx.recyclerview.widget.ItemTouchHelper.LEFT | androidx.recyclerview.widget.ItemTouchHelper.RIGHT);
			this.adapter = adapter;
			// Falls back to the application context when the fragment is detached.
			Context context = (this.adapter.fragment.getContext() == null) ? AppHelper.AppContextHolder.appContext : this.adapter.fragment.getContext();

			this.background = new ColorDrawable(androidx.core.content.ContextCompat.getColor(context, R.color.material_pink400));

			this.deleteIcon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.white_extra_action_delete_forever_large);
			int iconWidth = 0, iconHeight = 0;
			Drawable icon = this.deleteIcon;
			if (icon != null) {
				iconWidth = icon.getIntrinsicWidth();
				iconHeight = icon.getIntrinsicHeight();
			}
			this.iconWidth = iconWidth;
			this.iconHeight = iconHeight;
		}

		@Override
		public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			return false;
		}

		/**
		 * A swiped row is handled like a long click on it: the adapter toggles its deleted state.
		 */
		@Override
		public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			new RowLongClickListener(this, viewHolder, viewHolder.getBindingAdapterPosition()).onClick(viewHolder.itemView);
		}

		/**
		 * Does the drawing and movement itself without calling super: it paints the revealed strip
		 * and icon, raises the row, then translates it.
		 */
		@Override
		public final void onChildDraw(final Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, final float dX, float dY, int actionState, boolean isCurrentlyActive) {

			View itemView = viewHolder.itemView;
			int itemHeight = itemView.getHeight();

			int deleteIconMarginValue = ResourceUtils.dpToPx(recyclerView.getContext(), 25);

			// Centers the icon vertically. Example: a 120 px row with a 48 px icon puts the icon
			// 36 px below the row top.
			int deleteIconTop = itemView.getTop() + (itemHeight - this.iconHeight) / 2;
			int deleteIconBottom = deleteIconTop + this.iconHeight;
			int deleteIconLeft, deleteIconRight;

			// A right swipe fills from the left edge for dX pixels, with the icon 25 dp in from
			// the left. A left swipe mirrors this at the right edge.
			if (dX > 0) {
				this.background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX, itemView.getBottom());
				deleteIconLeft = itemView.getLeft() + deleteIconMarginValue;
				deleteIconRight = itemView.getLeft() + this.iconWidth + deleteIconMarginValue;
				this.deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
			} else if (dX < 0) { // Swiping Left
				this.background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
				deleteIconRight = itemView.getRight() - deleteIconMarginValue;
				deleteIconLeft = itemView.getRight() - this.iconWidth - deleteIconMarginValue;
				this.deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
			} else { // view is unswiped
				// Zero bounds make both draw calls paint nothing when the row is at rest.
				this.background.setBounds(0, 0, 0, 0);
				this.deleteIcon.setBounds(0, 0, 0, 0);
			}

			this.background.draw(c);
			this.deleteIcon.draw(c);


			// raise the active item one unit above its highest sibling and remember its original elevation
			View foregroundView = viewHolder.itemView;
			// Raises the row at most once per gesture, while the tag is still unset. The tag uses
			// ItemTouchHelper's own previous-elevation id.
			if (isCurrentlyActive && (foregroundView.getTag(R.id.item_touch_helper_previous_elevation) == null)) {
				float originalElevation = androidx.core.view.ViewCompat.getElevation(foregroundView);
				float newElevation = 0.0f;
				for (int i = 0, count = recyclerView.getChildCount(); i < count; i++) {
					View child = recyclerView.getChildAt(i);
					if (child != foregroundView) {
						float childElevation = androidx.core.view.ViewCompat.getElevation(child);
						if (childElevation > newElevation)
							newElevation = childElevation;
					}
				}
				androidx.core.view.ViewCompat.setElevation(foregroundView, newElevation + 1.0f);
				foregroundView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
			}

			// Moves the row last, after the background is painted, so the background shows through
			// where the row used to be.
			itemView.setTranslationX(dX);
			itemView.setTranslationY(dY);

		}
	}

}

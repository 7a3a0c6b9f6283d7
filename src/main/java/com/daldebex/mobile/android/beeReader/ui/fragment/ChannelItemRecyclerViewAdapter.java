/*
 * Binds cursor rows of channel items into RecyclerView rows that show a date-and-channel header,
 * an HTML summary, a favicon and star, read and delete toggle buttons. Each bind loads the row
 * into a reused ChannelItem and hides the row when its status calls for it, or when its key hash
 * (or, with groupEnabled, its summary hash) is already claimed by another item id. The click
 * listeners toggle state through ChannelItemUtils, restyle the row through the three apply*State
 * methods and write shared positions into static ChannelHolders fields before refreshing the host
 * activity. ItemScrollListener toggles status-4 rows read as they scroll off the top, and
 * CustomLinearLayoutManager can redirect smooth scrolls to a visible row above its anchor.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.widget.BouncyRecyclerView;

import app.analytics.AnalyticsLogger;
import app.analytics.ShareHelper;
import app.database.JoinQuery2;
import app.database.TrackTable;
import app.database.TransactionManager;
import app.channel3.BaseItem;
import app.channel3.ChannelHolders;
import app.pool.CursorRow;
import app.prefs.PreferenceStore;
import app.channel3.ChannelItem;
import app.channel3.LabelChannelHelper;
import app.channel3.Result;
import pool.ChannelItemPool;
import app.channel2.ChannelItemService;
import app.db.tables.ItemDao;
import app.prefs.helpers.UiHelper;
import app.util.ResourceUtils;

import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Leans on state inherited from ChannelItemAdapter (dataValid, itemCount, cursor, fragment,
 * useSmallIcons, useRoundedCorners, imageExecutor and clickListener), so the superclass must have
 * set these before rows are created or bound.
 */
public final class ChannelItemRecyclerViewAdapter extends ChannelItemAdapter
{
    public static final int ZERO=0x00000000;

    /**
     * Passed unchanged to LabelChannelHelper.computeChannelLabel, so it decides which channel
     * label, if any, follows the date in each row header.
     */
    public final int displayMode;
    /**
     * When true, resolveVisibility also hides rows whose summaryHash is already held by a
     * different item id in idByCategory.
     */
    public final boolean groupEnabled;

    /**
     * One instance of each listener serves every row; each onClick finds its row through the
     * ItemViewHolder that onCreateViewHolder stores as the tag of the button view.
     */
    public final MarkReadClickListener markReadClickListener=new MarkReadClickListener();
    public final FavoriteClickListener favoriteClickListener=new FavoriteClickListener();
    public final DeleteClickListener deleteClickListener=new DeleteClickListener();

    /**
     * Its readDatabase is used for the per-row status reads in refreshItemStatus and the mark-read
     * cursor walk, and it is passed with favoriteStore to bindItemState.
     */
    public final TransactionManager dbHelper;
    public final JoinQuery2 itemRepository;
    public final TrackTable favoriteStore;

    /**
     * Pool of ChannelItem objects released by rebound rows, so that bindView can reuse them
     * instead of allocating one for every bind.
     */
    public final ConcurrentLinkedQueue<BaseItem> recycledItems;

    /**
     * Maps an item's keyHash to the id of the first item bound with that hash; any later item with
     * the same hash but another id is hidden.
     */
    public final TreeMap idByPosition;
    /**
     * Maps an item's summaryHash to the id of the first item bound with that hash; only consulted
     * when groupEnabled is true.
     */
    public final TreeMap idByCategory;

    /**
     * Stays null until assigned from outside; MarkReadClickListener checks for null before handing
     * it the marked position and the pending "markRead" action.
     */
    public ItemScrollListener scrollListener=null;

    /**
     * -1 means not yet resolved; the first onCreateViewHolder for cell type 2 reads the small-icon
     * dimension once and caches it for every later row.
     */
    public int iconSize;

    /**
     * The cursor and its flags go to the superclass; the adapter's own database helper, join
     * query, favorite table, pool and hash maps start empty here.
     */
    public ChannelItemRecyclerViewAdapter(final Context hostContext,Cursor itemCursor,int cursorFlags,final int displayMode,final boolean groupEnabled)
    {
        super(hostContext,itemCursor,cursorFlags);

        this.displayMode=displayMode;
        this.groupEnabled=groupEnabled;

        this.dbHelper=new TransactionManager(1);
        this.itemRepository=ItemDao.newJoinQuery();
        this.favoriteStore=ItemDao.table.newDefaultItem();

        this.recycledItems=new ConcurrentLinkedQueue<>();

        this.idByPosition=new TreeMap<>();
        this.idByCategory=new TreeMap<>();

        this.iconSize=-1;

        return;
    }// constructor

    /**
     * Reports no rows at all while dataValid is false, whatever itemCount holds.
     */
    @Override
    public final int getItemCount()
    {
        return (true==this.dataValid)?this.itemCount:0;
    }// getItemCount()

    /**
     * Synchronized on the adapter, like onBindViewHolder and resolveVisibility, so an id lookup
     * cannot interleave with a bind in progress.
     */
    @Override
    public final synchronized long getItemId(final int position)
    {
        return super.getItemId(position);
    }// getItemId(int)

    /**
     * Every row gets cell type 2, so onCreateViewHolder always takes its inflated-row branch when
     * RecyclerView calls it with this value.
     */
    @Override
    public final int getItemViewType(final int position)
    {
        return 2;
    }// getItemViewType(int)

    /**
     * The bind runs under the adapter lock; the switch keys on the cell type stored in the
     * holder's position field, not on the adapter position argument.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,final int position)
    {
        synchronized(this)
        {
            switch(((ItemViewHolder)viewHolder).position)
            {
                // Cell type 2 binds through the superclass; cell type 4 needs no data, and any
                // other value is logged and thrown.
                case 2:
                    super.onBindViewHolder(viewHolder,position);
                    break;
                case 4:
                    break;
                default:
                    String errorMessage="unknown viewType ("+((ItemViewHolder)viewHolder).position+")";
                    AnalyticsLogger.logError("Q8u8T6cwg4g3YjdVfLzDZGr5","UnsupportedOperation","ChannelItemRecyclerViewAdapter",errorMessage);
                    throw new UnsupportedOperationException(errorMessage+" at Q8u8T6cwg4g3YjdVfLzDZGr5");
            }// switch(viewHolder.mPosition)
        }// synchronized(this)

        return;
    }// onBindViewHolder(ViewHolder,int)

    /**
     * For a type-2 holder, either refreshes the status of the item already bound, or loads a fresh
     * item from the cursor and rebuilds visibility, thumbnail, header, title and button state.
     */
    @Override
    public final void bindView(final RecyclerView.ViewHolder viewHolder,Cursor cursor,final int position)
    {
        switch(((ItemViewHolder)viewHolder).position)
        {
            case 2:
            {
                // A matching id means the holder already shows this row, so only its status is
                // re-read. Otherwise the old item is queued; with the queue at 49 after the add a
                // new ChannelItem is created, but at 50 one is polled back, so the queue settles
                // at 49 to 50 entries.
                if(super.getItemId(position)==((ItemViewHolder)viewHolder).item.id.longValue())
                {
                    this.refreshItemStatus((ItemViewHolder)viewHolder);
                }// if
                else
                {
                    // the previous item goes back to the queue; a fresh one is created until the queue holds 50 items
                    this.recycledItems.add(((ItemViewHolder)viewHolder).item);
                    ((ItemViewHolder)viewHolder).item=(50>this.recycledItems.size())?(new ChannelItem()):(this.recycledItems.poll());

                    // A null result from the cursor load marks the item with id -1 so later id
                    // comparisons cannot match a real row.
                    if(null==ChannelItemService.refreshItemFromCursor(this.dbHelper,this.itemRepository,cursor,(ChannelItem)((ItemViewHolder)viewHolder).item))
                    {
                        ((ItemViewHolder)viewHolder).item.id=-1L;
                    }// if

                    // The visibility value is cached in previousPosition so the recursive
                    // visibility change on the whole row view runs only when the result differs
                    // from the last bind.
                    int calculatedPosition=this.resolveVisibility((ChannelItem)((ItemViewHolder)viewHolder).item);
                    if(((ItemViewHolder)viewHolder).previousPosition!=calculatedPosition)
                    {
                        ((ItemViewHolder)viewHolder).previousPosition=calculatedPosition;
                        ShareHelper.setVisibilityRecursive((ViewGroup)((ItemViewHolder)viewHolder).itemView,calculatedPosition);
                    }// if

                    // 8 is View.GONE; a hidden row skips the thumbnail, text and button work
                    // below.
                    if(8!=((ItemViewHolder)viewHolder).previousPosition)
                    {
                        // update thumbnail
                        final AppCompatImageView thumbnailView=((ItemViewHolder)viewHolder).thumbnailView;
                        if(null!=thumbnailView)
                        {
                            // The drawable is cleared first so a recycled row never shows the
                            // previous item's icon while the favicon task runs.
                            thumbnailView.setImageDrawable(null);
                            // With useSmallIcons the favicon is loaded asynchronously on
                            // imageExecutor for this holder and position; otherwise the thumbnail
                            // view is removed from layout.
                            if(true==this.useSmallIcons)
                            {
                                (new ChannelItemAdapter.FaviconLoadTask(this,(ItemViewHolder)viewHolder,ChannelItemAdapter.findChannel(LabelChannelHelper.getBoundedChannel(),((ItemViewHolder)viewHolder).item),position)).executeOnExecutor(imageExecutor,new BaseItem[]{((ItemViewHolder)viewHolder).item});
                            }// if
                            else
                            {
                                thumbnailView.setVisibility(View.GONE);
                            }// if-else
                        }// if

                        if(null!=((ItemViewHolder)viewHolder).headerView)
                        {
                            StringBuilder headerLabel=new StringBuilder();

                            // The header date is formatted with the host activity when the
                            // fragment is attached, and with the application context (after
                            // logging a warning) when it is not.
                            final MainActivity2 hostActivity=(MainActivity2)this.fragment.getActivity();
                            if(null!=hostActivity)
                            {
                                headerLabel.append(ChannelItemUtils.formatItemDate(hostActivity,((ItemViewHolder)viewHolder).item.date));
                            }// if
                            else
                            {
                                AnalyticsLogger.logWarn("DHeScEHEVujPL67NfauLRVa9","ChannelItemList","getActivity","hostActivity:null");
                                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemRecyclerViewAdapter","print:hostActivity:null:DHeScEHEVujPL67NfauLRVa9");

                                headerLabel.append(ChannelItemUtils.formatItemDate(AppHelper.AppContextHolder.appContext,((ItemViewHolder)viewHolder).item.date));
                            }// if-else

                            // The same activity-or-application context choice is reused for the
                            // channel label; an empty label leaves the header as the date alone.
                            String channelLabel=LabelChannelHelper.computeChannelLabel(null!=hostActivity?hostActivity:AppHelper.AppContextHolder.appContext,this.displayMode,((ItemViewHolder)viewHolder).item);
                            if(false==TextUtils.isEmpty(channelLabel))
                            {
                                headerLabel.append(" @ ").append(channelLabel);
                            }// if

                            ((ItemViewHolder)viewHolder).headerView.setText(UiHelper.createRelativeSizeText(headerLabel.toString(),0.7F));
                        }// if

                        // The summary is rendered as HTML, using Html.fromHtml below API level N
                        // and HtmlCompat with flags 0 from N on.
                        if(null!=((ItemViewHolder)viewHolder).titleView)
                        {
                            ((ItemViewHolder)viewHolder).titleView.setText((Build.VERSION_CODES.N>Build.VERSION.SDK_INT)?Html.fromHtml(((ItemViewHolder)viewHolder).item.summary):androidx.core.text.HtmlCompat.fromHtml(((ItemViewHolder)viewHolder).item.summary,0));
                        }// if

                        // Starred and status styling comes from bindItemState, which reads the
                        // favorite flag from the database for this item.
                        this.bindItemState(this.dbHelper,this.favoriteStore,(ItemViewHolder)viewHolder);
                    }// if
                }// if-else
            }// case
            break;
            case 4:
                break;
            default:
                String errorMessage="unknown viewType ("+((ItemViewHolder)viewHolder).position+")";
                AnalyticsLogger.logError("Zt7KB7VLbv8y5FQ5KJ7dyQax","UnsupportedOperation","ChannelItemRecyclerViewAdapter",errorMessage);
                throw new UnsupportedOperationException(errorMessage+" at Zt7KB7VLbv8y5FQ5KJ7dyQax");
        }// switch(viewHolder.mPosition)

        return;
    }// bindView(ViewHolder,Cursor,int)

    @Override
    public final Object getItem()
    {
        return new ChannelItem();
    }// getItem()

    /**
     * Cell type 2 inflates a full row and wires its three buttons; cell type 4 builds a plain
     * vertical LinearLayout holding an empty text view; any other type is logged and thrown.
     */
    @Override
    public final ChannelItemAdapter.ItemViewHolder onCreateViewHolder(final ViewGroup parentView,final int cellType)
    {
        ItemViewHolder itemViewHolder=null;

        Context hostContext=parentView.getContext();
        switch(cellType)
        {
            case 2:
            {
                LayoutInflater hostInflater=LayoutInflater.from(hostContext);

                // The row root gets the inherited click listener, and the holder is stored as its
                // tag so listeners can reach it from the view.
                ViewGroup itemView=(ViewGroup)hostInflater.inflate(R.layout.channel_item_list_row3,parentView,false);
                itemView.setOnClickListener(clickListener);

                itemViewHolder=new ItemViewHolder(hostContext,itemView);
                // Storing the cell type in the holder's position field is what onBindViewHolder
                // and bindView switch on later.
                itemViewHolder.position=cellType;
                itemView.setTag(itemViewHolder);

                final ViewGroup composedView=itemView;

                // Resolving the dimension needs a Context, so it is done on the first row creation
                // rather than in the constructor.
                if(-1==(this.iconSize))
                {
                    this.iconSize=hostContext.getResources().getDimensionPixelSize(R.dimen.icon_small_size);
                }// if

                // space reserved at the end of the header for the mark buttons
                int reservedSpace=0;
                // Each button found adds its icon width plus horizontal padding; for example with
                // iconSize 48 and padding 8 on each side, three buttons reserve 3 × 64 = 192 px at
                // the header's end.
                int markSize=0;
                View markView=null;

                // The star button gets the holder as tag, the shared favorite listener and the
                // theme's ripple background.
                itemViewHolder.actionView=(AppCompatImageView)composedView.findViewById(R.id.channelItemListRow_markStarred);
                markView=itemViewHolder.actionView;
                if(null!=markView)
                {
                    markView.setTag(itemViewHolder);
                    markView.setOnClickListener(this.favoriteClickListener);
                    markSize=this.iconSize+markView.getPaddingLeft()+markView.getPaddingRight();
                    reservedSpace+=markSize;
                    final int resId=ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableButtonRippleEffect,hostContext,"R.attr.myDrawableButtonRippleEffect");
                    markView.setBackgroundResource(resId);
                }// if

                // The read button is set up the same way with the shared mark-read listener.
                itemViewHolder.badgeView =(AppCompatImageView)composedView.findViewById(R.id.channelItemListRow_markRead);
                markView=itemViewHolder.badgeView;
                if(null!=markView)
                {
                    markView.setTag(itemViewHolder);
                    markView.setOnClickListener(this.markReadClickListener);
                    markSize=this.iconSize+markView.getPaddingLeft()+markView.getPaddingRight();
                    reservedSpace+=markSize;
                    final int resId=ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableButtonRippleEffect,hostContext,"R.attr.myDrawableButtonRippleEffect");
                    markView.setBackgroundResource(resId);
                }// if

                itemViewHolder.iconView=(AppCompatImageView)composedView.findViewById(R.id.channelItemListRow_markDeleted);
                markView=itemViewHolder.iconView;
                // The delete button is wired and counted in the reserved space only when rounded
                // corners are off; otherwise it is left without a listener.
                if((null!=markView)&&(true!=this.useRoundedCorners))
                {
                    markView.setTag(itemViewHolder);
                    markView.setOnClickListener(this.deleteClickListener);
                    markSize=this.iconSize+markView.getPaddingLeft()+markView.getPaddingRight();
                    reservedSpace+=markSize;
                    final int resId=ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableButtonRippleEffect,hostContext,"R.attr.myDrawableButtonRippleEffect");
                    markView.setBackgroundResource(resId);
                }// if

                // The end margin keeps the header text from running under the buttons laid out
                // over it; this cast expects the header to sit in a RelativeLayout.
                if(null!=itemViewHolder.headerView)
                {
                    RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)itemViewHolder.headerView.getLayoutParams();
                    layoutParams.setMarginEnd(reservedSpace);
                    itemViewHolder.headerView.setLayoutParams(layoutParams);
                }// if
            }// case
            break;
            case 4:
            {
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // The bottom margin is 95 % of the parent's measured height, e.g. 950 px for a
                // 1000 px list, so this row takes up most of a screen below its content.
                layoutParams.bottomMargin=(int)(parentView.getMeasuredHeight()*0.95f);

                LinearLayout itemLayout=new LinearLayout(hostContext);
                itemLayout.setLayoutParams(layoutParams);
                itemLayout.setOrientation(LinearLayout.VERTICAL);

                AppCompatTextView itemView=new AppCompatTextView(hostContext,null);
                itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                itemLayout.addView(itemView);

                itemViewHolder=new ItemViewHolder(hostContext,itemLayout);
                itemViewHolder.position=cellType;
                itemView.setTag(itemViewHolder);
            }// case
            break;
            default:
                String errorMessage="unknown viewType ("+cellType+")";
                AnalyticsLogger.logError("J9xjLjvJTcdZnAMEvV8GAN5u","UnsupportedOperation","ChannelItemRecyclerViewAdapter",errorMessage);
                throw new UnsupportedOperationException(errorMessage+" at J9xjLjvJTcdZnAMEvV8GAN5u");
        }// switch(cellType)

        return itemViewHolder;
    }// onCreateViewHolder(ViewGroup,int)

    /**
     * A row click goes through the delete listener with the clicked view, then asks RecyclerView
     * to rebind that row.
     */
    @Override
    public final void onItemClick(View clickView,int itemPosition)
    {
        if(null!=(this.deleteClickListener))
        {
            this.deleteClickListener.onClick(clickView);
            notifyItemChanged(itemPosition);
        }// if

        return;
    }// onItemClick(View,int)

    /**
     * A long click takes the same path as a click: the delete listener runs and the row is
     * rebound.
     */
    @Override
    public final void onItemLongClick(View visibleView,int itemPosition)
    {
        if(null!=(this.deleteClickListener))
        {
            this.deleteClickListener.onClick(visibleView);
            notifyItemChanged(itemPosition);
        }// if

        return;
    }// onItemLongClick(View,int)

    /**
     * Returns View.GONE or View.VISIBLE for an item. The hash maps record the first id seen per
     * hash, so which of two items with equal hashes stays visible depends on bind order. Example:
     * item 10 with keyHash 7 binds first and stores 7 → 10; item 11 with keyHash 7 then returns
     * GONE, while rebinding item 10 still returns VISIBLE.
     */
    public final synchronized int resolveVisibility(final ChannelItem item)
    {
        // filter by invisible layout type
        if((true==this.useRoundedCorners)&&(8==item.layoutType))
        {
            return View.GONE;
        }// if

        // Status 16777216 hides the row whatever the rounded-corner setting.
        if(16777216==item.layoutType)
        {
            return View.GONE;
        }// if

        // filter by item key hash
        int position=item.keyHash();
        // The map is raw, so the stored value is cast back to Long; Long.equals compares ids by
        // value, not by reference.
        Long id=(Long)(this.idByPosition.get(position));
        if(null==id)
        {
            this.idByPosition.put(position,item.id);
        }// if
        else
        {
            if(false==id.equals(item.id))
            {
                return View.GONE;
            }// if
        }// if-else

        // filter by summary hashcode
        if(true==this.groupEnabled)
        {
            // The same first-claim rule is applied again with the summary hash as key, in its own
            // map.
            position=item.summaryHash;
            id=(Long)(this.idByCategory.get(position));
            if(null==id)
            {
                this.idByCategory.put(position,item.id);
            }// if
            else
            {
                if(false==id.equals(item.id))
                {
                    return View.GONE;
                }// if
            }// if-else
        }// if

        return View.VISIBLE;
    }// resolveVisibility(ItemObj)

    /**
     * Selects header and title, hides the star and read buttons, and shows the delete button
     * enabled only when syncRestricted is true, unless rounded corners hide it.
     */
    public final void applySelectedState(final ChannelItemAdapter<?>.ItemViewHolder viewHolder,final boolean syncRestricted)
    {
        if(null!=viewHolder.headerView)
        {
            viewHolder.headerView.setSelected(true);
        }// if

        if(null!=viewHolder.titleView)
        {
            viewHolder.titleView.setSelected(true);
        }// if

        if(null!=viewHolder.actionView)
        {
            viewHolder.actionView.setVisibility(View.GONE);
        }// if
        if(null!=viewHolder.badgeView)
        {
            viewHolder.badgeView.setSelected(false);
            viewHolder.badgeView.setVisibility(View.GONE);
        }// if
        if(null!=viewHolder.iconView)
        {
            if(true==this.useRoundedCorners)
            {
                viewHolder.iconView.setVisibility(View.GONE);
            }// if
            else
            {
                viewHolder.iconView.setEnabled(syncRestricted);
                viewHolder.iconView.setSelected(true);
                viewHolder.iconView.setVisibility(View.VISIBLE);
            }// if-else
        }// if

        return;
    }// applySelectedState(ItemView,boolean)

    /**
     * Clears selection on header and title and shows the star, read and delete buttons, the delete
     * button enabled and unselected unless rounded corners hide it.
     */
    public final void applyNormalState(final ChannelItemAdapter<?>.ItemViewHolder viewHolder)
    {
        if (null != viewHolder.headerView)
        {
            viewHolder.headerView.setSelected(false);
        }// if

        if (null != viewHolder.titleView)
        {
            viewHolder.titleView.setSelected(false);
        }// if

        if (null != viewHolder.actionView)
        {
            viewHolder.actionView.setVisibility(View.VISIBLE);
        }// if
        if (null != viewHolder.badgeView)
        {
            viewHolder.badgeView.setSelected(false);
            viewHolder.badgeView.setVisibility(View.VISIBLE);
        }// if
        if (null != viewHolder.iconView)
        {
            if (true == this.useRoundedCorners)
            {
                viewHolder.iconView.setVisibility(View.GONE);
            }// if
            else
            {
                viewHolder.iconView.setEnabled(true);
                viewHolder.iconView.setSelected(false);
                viewHolder.iconView.setVisibility(View.VISIBLE);
            }// if-else
        }// if

        return;
    }// applyNormalState(ItemView)

    /**
     * Selects header, title and the read button while keeping the star button and an enabled,
     * unselected delete button visible.
     */
    public final void applyMarkedState(final ChannelItemAdapter<?>.ItemViewHolder viewHolder)
    {
        if(null!=viewHolder.headerView)
        {
            viewHolder.headerView.setSelected(true);
        }// if

        if(null!=viewHolder.titleView)
        {
            viewHolder.titleView.setSelected(true);
        }// if

        if(null!=viewHolder.actionView)
        {
            viewHolder.actionView.setVisibility(View.VISIBLE);
        }// if
        if(null!=viewHolder.badgeView)
        {
            viewHolder.badgeView.setSelected(true);
            viewHolder.badgeView.setVisibility(View.VISIBLE);
        }// if
        if(null!=viewHolder.iconView)
        {
            if(true==this.useRoundedCorners)
            {
                viewHolder.iconView.setVisibility(View.GONE);
            }// if
            else
            {
                viewHolder.iconView.setEnabled(true);
                viewHolder.iconView.setSelected(false);
                viewHolder.iconView.setVisibility(View.VISIBLE);
            }// if-else
        }// if

        return;
    }// applyMarkedState(ItemView)

    /**
     * Re-reads the item's status from the database into the bound item, then restyles the row
     * unless it is currently hidden.
     */
    public final void refreshItemStatus(final ChannelItemAdapter<?>.ItemViewHolder itemViewHolder)
    {
        itemViewHolder.item.setLayout(ItemDao.getStatusById(itemViewHolder.item.id,this.dbHelper.readDatabase));
        // Only with rounded corners can a status change alter visibility here, since
        // resolveVisibility checks status 8 only in that mode; otherwise the cached visibility is
        // kept.
        if(true==this.useRoundedCorners)
        {
            final int finalPosition=this.resolveVisibility((ChannelItem)itemViewHolder.item);
            if(itemViewHolder.previousPosition!=finalPosition)
            {
                itemViewHolder.previousPosition=finalPosition;
                ShareHelper.setVisibilityRecursive((ViewGroup)itemViewHolder.itemView,finalPosition);
            }// if
        }// if

        // previousPosition holds the last visibility value, so a row hidden as View.GONE is not
        // restyled.
        if(8!=itemViewHolder.previousPosition)
        {
            this.bindItemState(this.dbHelper,this.favoriteStore,itemViewHolder);
        }// if

        return;
    }// refreshItemStatus(ItemViewHolder)

    /**
     * Sets the activated highlight, the star button from the favorite flag and the row styling
     * from the item's status; any status outside 1, 2, 4, 8 and 16777216 throws after logging.
     */
    public final void bindItemState(final TransactionManager dbHelper,final TrackTable favoriteStore,final ChannelItemAdapter<?>.ItemViewHolder itemViewHolder)
    {
        // -1 means no archive position is set, and the activated flag is then left untouched;
        // otherwise only the row at that adapter position is activated.
        if(-1!=ChannelHolders.archivePosition)
        {
            if(ChannelHolders.archivePosition==itemViewHolder.getBindingAdapterPosition())
            {
                itemViewHolder.itemView.setActivated(true);
            }// if
            else
            {
                itemViewHolder.itemView.setActivated(false);
            }// if-else
        }// if

        // The favorite flag is read from the database on every call; only 0 (unstarred) and 1
        // (starred) are accepted.
        final int favorite=ChannelItemService.queryIntField(dbHelper,favoriteStore,itemViewHolder.item.id);
        switch(favorite)
        {
            case 0:
                if(null!=itemViewHolder.actionView)
                {
                    itemViewHolder.actionView.setSelected(false);
                    itemViewHolder.actionView.setVisibility(View.VISIBLE);
                }// if
                break;
            case 1:
                if(null!=itemViewHolder.actionView)
                {
                    itemViewHolder.actionView.setSelected(true);
                    itemViewHolder.actionView.setVisibility(View.VISIBLE);
                }// if
                break;
            default:
                String errorMessage="unknown item favorite ("+favorite+")";
                AnalyticsLogger.logError("44nAFJpGTGDVbcdNupFPKKKS","UnsupportedOperation","ChannelItemObj",errorMessage);
                throw new UnsupportedOperationException(errorMessage+" at 44nAFJpGTGDVbcdNupFPKKKS");
        }// switch

        // Status 8 leaves the delete button enabled and 16777216 disables it; both use the
        // selected styling.
        switch(itemViewHolder.item.layoutType)
        {
            case 0:
            {
                String errorMessage=String.format(Locale.ENGLISH,"unexpected item status (0x%08X)",itemViewHolder.item.layoutType);
                AnalyticsLogger.logError("RnQqqbcpgVarRS8rszW27DfA","IllegalState","ChannelItemObj",errorMessage);
                throw new IllegalStateException(errorMessage+" at RnQqqbcpgVarRS8rszW27DfA");
            }// case
            case 1:
            case 2:
                this.applyMarkedState(itemViewHolder);
                break;
            case 4:
                this.applyNormalState(itemViewHolder);
                break;
            case 8:
                this.applySelectedState(itemViewHolder,true);
                break;
            case 16777216:
                this.applySelectedState(itemViewHolder,false);
                break;
            default:
            {
                String errorMessage=String.format(Locale.ENGLISH,"unknown item status (0x%08X)N",itemViewHolder.item.layoutType);
                AnalyticsLogger.logError("JYrzazukY9Fxd6mPQ7FKpnYN","UnsupportedOperation","ChannelItemObj",errorMessage);
                throw new UnsupportedOperationException(errorMessage+" at JYrzazukY9Fxd6mPQ7FKpnY");
            }// default
        }// switch

        return;
    }// bindItemState(TransactionManager,TrackTable,ItemViewHolder)

    /**
     * Toggles the read state of the clicked row. Marking it read also walks the cursor forward to
     * the next row with status 4 (or to the last row), stores that row in the shared
     * ChannelHolders positions and the scroll listener, and scrolls toward it.
     */
    public final class MarkReadClickListener implements View.OnClickListener
    {
        public final String sCodeFileName="com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemRecyclerViewAdapter."+MarkReadClickListener.class.getSimpleName();

        @Override
        public final void onClick(View clickView)
        {
            // The tag set in onCreateViewHolder leads back to the row's holder; a holder without
            // an item is ignored.
            final ItemViewHolder itemViewHolder=(ItemViewHolder)(clickView.getTag());

            if(null==itemViewHolder.item)
            {
                Log.w(this.sCodeFileName,"print:viewHolder.mItemObj:null;it will be returned");

                return;
            }// if

            // Read before the toggle so the RecyclerView is available later for the auto-scroll.
            final RecyclerView parentView=(RecyclerView)itemViewHolder.itemView.getParent();
            ChannelItemRecyclerViewAdapter.this.fragment.getContext();
            // On success the result value is an int array whose first element is the new status.
            final Result changeResult=ChannelItemUtils.toggleItemRead((ChannelItem)itemViewHolder.item);
            boolean synchronizeLink=false;
            if(true==changeResult.enabled)
            {
                final int itemStatus=((int[])changeResult.value)[0];
                switch(itemStatus)
                {
                    case 1:
                    case 2:
                    {
                        ChannelItemRecyclerViewAdapter.this.applyMarkedState(itemViewHolder);

                        // The adapter's cursor is shared with ItemScrollListener, so it is moved
                        // only while its monitor is held.
                        final Cursor itemCursor=ChannelItemRecyclerViewAdapter.this.cursor;
                        int cursorRow=itemViewHolder.getBindingAdapterPosition();
                        // Starting at 1 instead of 4 forces at least one step forward unless the
                        // clicked row is last. Example: clicked row 5, row 6 has status 1, row 7
                        // has status 4; the loop steps to 6, then 7, reads 4 and stops with
                        // cursorRow 7.
                        int currentStatus=1;
                        boolean modified=false;
                        boolean last=false;
                        synchronized(itemCursor)
                        {
                            if(true!=itemCursor.isClosed())
                            {
                                if(true!=itemCursor.moveToPosition(cursorRow))
                                {
                                    String errorMessage="failed to move cursor to position "+(cursorRow)+" out of "+(itemCursor.getCount());
                                    AnalyticsLogger.logError("f9r6PgBpsX5SX3fQZRtfaMfz","IllegalState","itemCursor",errorMessage);
                                    throw new IllegalStateException(errorMessage+" at f9r6PgBpsX5SX3fQZRtfaMfz");
                                }// if
                                // channelPosition starts at the clicked row and is advanced
                                // together with cursorRow on every step.
                                ChannelHolders.channelPosition=cursorRow;

                                // advance past the following items until the last one or one with status 4 is reached
                                while(true)
                                {
                                    last=itemCursor.isLast();
                                    if((true==last)||(4==currentStatus))
                                    {
                                        break;
                                    }// if

                                    if(true!=itemCursor.moveToNext())
                                    {
                                        String errorMessage="failed to move cursor to position "+(itemCursor.getPosition()+1)+" out of "+(itemCursor.getCount());
                                        AnalyticsLogger.logError("cDP975EtGD5AcS8YjS7EEgyR","IllegalState","itemCursor",errorMessage);
                                        throw new IllegalStateException(errorMessage+" at cDP975EtGD5AcS8YjS7EEgyR");
                                    }// if

                                    ChannelHolders.channelPosition++;
                                    // Each step reads the status from the database by the cursor
                                    // row's _id rather than from the cursor columns.
                                    currentStatus=ItemDao.getStatusById(itemCursor.getLong(itemCursor.getColumnIndex("_id")),ChannelItemRecyclerViewAdapter.this.dbHelper.readDatabase);
                                    cursorRow++;
                                    modified=true;
                                }// while
                            }// if
                        }// synchronized

                        if((true!=last)&&(true==modified)&&(0>cursorRow))
                        {
                            cursorRow=0;
                        }// if
                        // The row the walk stopped on becomes the shared cursor position.
                        ChannelHolders.cursorPosition=cursorRow;

                        //-- obtain associations to physical view
                        if(null!=(ChannelItemRecyclerViewAdapter.this.scrollListener))
                        {
                            // onScrollStateChanged acts on this when the scroll comes to rest,
                            // refreshing the visible rows once.
                            ChannelItemRecyclerViewAdapter.this.scrollListener.markedPosition=cursorRow;
                            ChannelItemRecyclerViewAdapter.this.scrollListener.pendingAction="markRead";
                        }// if
                        //-- send-event to auto-scroll to unread record
                        if(null!=parentView)
                        {
                            // When the walk ended before the last row or reached a status-4 row,
                            // any pending target in the custom layout manager is cleared before
                            // the scroll.
                            if((true!=last)||(4==currentStatus))
                            {
                                final CustomLinearLayoutManager layoutManager=(CustomLinearLayoutManager)parentView.getLayoutManager();
                                if(null!=layoutManager)
                                {
                                    layoutManager.pendingScrollTarget=-1;
                                }// if
                            }// if
                            ((BouncyRecyclerView)parentView).scrollNearEdge(itemCursor,cursorRow);
                        }// if
                    }// case
                    synchronizeLink=true;
                    break;
                    // Status 4 after the toggle restyles the row as normal and stores its adapter
                    // position as the shared cursor position.
                    case 4:
                        ChannelItemRecyclerViewAdapter.this.applyNormalState(itemViewHolder);
                        ChannelHolders.cursorPosition=itemViewHolder.getBindingAdapterPosition();
                        synchronizeLink=true;
                        break;
                    case 0:
                    case 8:
                    case 16777216:
                    {
                        String errorMessage=String.format(Locale.ENGLISH,"unexpected item status (0x%08X)",itemStatus);
                        AnalyticsLogger.logError("UFsDPrNfpUpyhqjVeeuMhKMw","IllegalState","ChannelItemObj",errorMessage);
                        throw new IllegalStateException(errorMessage+" at UFsDPrNfpUpyhqjVeeuMhKMw");
                    }// case
                    default:
                    {
                        String errorMessage=String.format(Locale.ENGLISH,"unknown item status (0x%08X)",itemStatus);
                        AnalyticsLogger.logError("UFsDPrNfpUpyhqjVeeuMhKMw","UnsupportedOperation","ChannelItemObj",errorMessage);
                        throw new UnsupportedOperationException(errorMessage+" at UFsDPrNfpUpyhqjVeeuMhKMw");
                    }// default
                }// switch
            }// if
            else
            {
                // A failed toggle on an item with status 16777216 restyles the row with the delete
                // button disabled, shows a toast and still refreshes the activity.
                if(16777216==itemViewHolder.item.layoutType)
                {
                    ChannelItemRecyclerViewAdapter.this.applySelectedState(itemViewHolder,false);
                    Toast.makeText(ChannelItemRecyclerViewAdapter.this.fragment.getContext(), R.string.channelItemDetails_message_itemDeletedPhysically, Toast.LENGTH_SHORT).show();
                    synchronizeLink=true;
                }// if
            }// if-else

            // On success the action-bar title is rebuilt from the shared cursor holder and the
            // item details are refreshed; a detached fragment only logs a warning.
            if(synchronizeLink)
            {
                final MainActivity2 hostActivity=(MainActivity2)ChannelItemRecyclerViewAdapter.this.fragment.getActivity();
                if(null!=hostActivity)
                {
                    final String[] channelInfo=ChannelItemUtils.buildChannelTitles(hostActivity,(CursorRow)ChannelHolders.cursorHolder.getValue());
                    hostActivity.updateActionBarTitle(channelInfo[0],R.id.drawer_flow_channelItemListFragment,channelInfo[1]);
                    hostActivity.updateItemDetails(itemViewHolder.item);
                }// if
                else
                {
                    AnalyticsLogger.logWarn("nqYTdx5JPEUMSa7agpCn9A2K","ChannelItemList","getActivity","hostActivity:null");
                    Log.w(this.sCodeFileName,"print:hostActivity:null:nqYTdx5JPEUMSa7agpCn9A2K");
                }// if-else
            }// if

            return;
        }// onClick(View)
    }// MarkReadClickListener

    /**
     * Toggles the starred flag of the clicked row, updates the star button and refreshes the item
     * details in the host activity.
     */
    public final class FavoriteClickListener implements View.OnClickListener
    {
        public final String sCodeFileName="com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemRecyclerViewAdapter."+FavoriteClickListener.class.getSimpleName();

        public final TransactionManager dbHelper;
        public final TrackTable favoriteStore;

        /**
         * Uses its own database helper and favorite table instances rather than the adapter's.
         */
        public FavoriteClickListener()
        {
            this.dbHelper=new TransactionManager(1);
            this.favoriteStore=ItemDao.table.newDefaultItem();

            return;
        }// constructor

        @Override
        public final void onClick(View sharedView)
        {
            ItemViewHolder itemHolder=(ItemViewHolder)(sharedView.getTag());
            ChannelItemRecyclerViewAdapter.this.fragment.getContext();
            // On success the result value is an Integer holding the new favorite flag, 0 or 1;
            // other values throw after logging.
            Result changeResult=ChannelItemUtils.toggleItemStarred(this.dbHelper,this.favoriteStore,(ChannelItem)itemHolder.item);
            boolean successful=false;
            if(true==changeResult.enabled)
            {
                final int favorite=(Integer)(changeResult.value);
                switch(favorite)
                {
                    case 0:
                        if(null!=itemHolder.actionView)
                        {
                            itemHolder.actionView.setSelected(false);
                            itemHolder.actionView.setVisibility(View.VISIBLE);
                        }// if
                        break;
                    case 1:
                        if(null!=itemHolder.actionView)
                        {
                            itemHolder.actionView.setSelected(true);
                            itemHolder.actionView.setVisibility(View.VISIBLE);
                        }// if
                        break;
                    default:
                        String errorMessage="unknown item favorite ("+favorite+")";
                        AnalyticsLogger.logError("Vsz2a7x5q3UpA6G7dEKaVnBh","UnsupportedOperation","ChannelItemObj",errorMessage);
                        throw new UnsupportedOperationException(errorMessage+" at Vsz2a7x5q3UpA6G7dEKaVnBh");
                }// switch
                successful=true;
            }// if
            else
            {
                // On failure the toast with the result's message is always shown; only an item
                // with status 16777216 also restyles the row and counts as handled.
                if(16777216==itemHolder.item.layoutType)
                {
                    ChannelItemRecyclerViewAdapter.this.applySelectedState(itemHolder,false);
                    successful=true;
                }// if

                Toast.makeText(ChannelItemRecyclerViewAdapter.this.fragment.getContext(),changeResult.message,Toast.LENGTH_SHORT).show();
            }// if-else

            // Item details are refreshed after a successful toggle or after the status-16777216
            // case.
            if(true==successful)
            {
                final MainActivity2 hostActivity=(MainActivity2)ChannelItemRecyclerViewAdapter.this.fragment.getActivity();
                if(null!=hostActivity)
                {
                    hostActivity.updateItemDetails(itemHolder.item);
                }// if
                else
                {
                    AnalyticsLogger.logWarn("4rXQkSndEKAfEHhuzAnPzcZH","ChannelItemList","getActivity","hostActivity:null");
                    Log.w(this.sCodeFileName,"print:hostActivity:null:4rXQkSndEKAfEHhuzAnPzcZH");
                }// if-else
            }// if

            return;
        }// onClick(View)
    }// FavoriteClickListener

    /**
     * Toggles the delete state of the clicked row, restyles it, records its adapter position as
     * the shared cursor position and refreshes the host activity.
     */
    public final class DeleteClickListener implements View.OnClickListener
    {
        public final String sCodeFileName="com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemRecyclerViewAdapter."+DeleteClickListener.class.getSimpleName();

        @Override
        public final void onClick(View clickView)
        {
            final ItemViewHolder viewHolder=(ItemViewHolder)(clickView.getTag());

            if(null==viewHolder.item)
            {
                Log.w(this.sCodeFileName,"print:viewHolder.mItemObj:null;it will be returned");

                return;
            }// if

            final int updateMode;
            ChannelItemRecyclerViewAdapter.this.fragment.getContext();
            // On success the result value is an Integer with the new status; only 4 and 8 are
            // accepted.
            final Result changeResult=ChannelItemUtils.toggleItemDeleted((ChannelItem)(viewHolder.item));
            if(true==changeResult.enabled)
            {
                final int itemStatus=(Integer)(changeResult.value);
                switch(itemStatus)
                {
                    case 4:
                        ChannelHolders.cursorPosition=viewHolder.getBindingAdapterPosition();
                        ChannelItemRecyclerViewAdapter.this.applyNormalState(viewHolder);
                        updateMode=View.VISIBLE;
                        break;
                    case 8:
                        ChannelHolders.cursorPosition=viewHolder.getBindingAdapterPosition();
                        ChannelItemRecyclerViewAdapter.this.applySelectedState(viewHolder,true);
                        // Status 8 additionally flags housekeeping as pending in the sync
                        // preferences.
                        PreferenceStore.SyncState.setHousekeepingPending(true);
                        updateMode=View.VISIBLE;
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 16777216:
                    {
                        String errorMessage=String.format(Locale.ENGLISH,"unexpected item status (0x%08X)",itemStatus);
                        AnalyticsLogger.logError("eZjdtyzZx8zQ26bkT6dDPgrk","IllegalState","ChannelItemObj",errorMessage);
                        throw new IllegalStateException(errorMessage+" at eZjdtyzZx8zQ26bkT6dDPgrk");
                    }// case
                    default:
                    {
                        String errorMessage=String.format(Locale.ENGLISH,"unknown item status (0x%08X)",itemStatus);
                        AnalyticsLogger.logError("QGR5cE7BWyBHx2sJejKcYsM4","UnsupportedOperation","ChannelItemObj",errorMessage);
                        throw new UnsupportedOperationException(errorMessage+" at QGR5cE7BWyBHx2sJejKcYsM4");
                    }// default
                }// switch
            }// if
            else
            {
                // A failed toggle re-reads the status with a new database helper; anything except
                // 16777216 throws, otherwise the row is shown with its delete button disabled and
                // a toast appears.
                int updatedStatus=ItemDao.getStatusById(viewHolder.item.id,(new TransactionManager(1)).readDatabase);
                viewHolder.item.setLayout(updatedStatus);
                if(16777216!=updatedStatus)
                {
                    String errorMessage=String.format(Locale.ENGLISH,"unknown item status (0x%08X)",updatedStatus);
                    AnalyticsLogger.logError("Nx5hx2b9mNRr5ZunBKwBr9p6","UnsupportedOperation","ChannelItemObj",errorMessage);
                    throw new UnsupportedOperationException(errorMessage+" at Nx5hx2b9mNRr5ZunBKwBr9p6");
                }// if

                ChannelItemRecyclerViewAdapter.this.applySelectedState(viewHolder,false);
                Toast.makeText(ChannelItemRecyclerViewAdapter.this.fragment.getContext(), R.string.channelItemDetails_message_itemDeletedPhysically, Toast.LENGTH_SHORT).show();
                // updateMode only records which branch ran, using View constants as flags;
                // INVISIBLE skips the title rebuild while item details are still refreshed.
                updateMode=View.INVISIBLE;
            }// if-else

            //-- obtain associations to physical view
            final MainActivity2 hostActivity=(MainActivity2)ChannelItemRecyclerViewAdapter.this.fragment.getActivity();
            if(null!=hostActivity)
            {
                if(View.VISIBLE==updateMode)
                {
                    final String[] channelInfo=ChannelItemUtils.buildChannelTitles(hostActivity,(CursorRow)ChannelHolders.cursorHolder.getValue());
                    hostActivity.updateActionBarTitle(channelInfo[0],R.id.drawer_flow_channelItemListFragment,channelInfo[1]);
                }// if
                hostActivity.updateItemDetails(viewHolder.item);
            }// if
            else
            {
                AnalyticsLogger.logWarn("T6wgj6t4CcpZZEKWAQ4cpQR7","ChannelItemList","getActivity","hostActivity:null");
                Log.w(this.sCodeFileName,"print:hostActivity:null:T6wgj6t4CcpZZEKWAQ4cpQR7");
            }// if-else

            return;
        }// onClick(View)
    }// DeleteClickListener

    /**
     * Tracks the first visible row while the list scrolls down and toggles status-4 rows read once
     * the top row has scrolled up by a third of its height; markedPosition records how far that
     * marking has got.
     */
    public final class ItemScrollListener extends RecyclerView.OnScrollListener
    {
        public final String sCodeFileName="com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemRecyclerViewAdapter."+ItemScrollListener.class.getSimpleName();

        public final TransactionManager dbHelper;
        public final JoinQuery2 itemRepository;
        /**
         * Holds the cursor reference the adapter has when this listener is built, locking it while
         * rows are read from it.
         */
        public final Cursor cursor;

        public View visibleView;
        public RecyclerView.ViewHolder visibleHolder;
        public String pendingAction;
        public int firstVisible;
        public int visibleTop;

        /**
         * -1 means no row is marked yet; MarkReadClickListener and upward scrolls also move this
         * value.
         */
        public int markedPosition;

        public ItemScrollListener()
        {
            this.dbHelper=new TransactionManager(1);
            this.itemRepository=ItemDao.newJoinQuery();
            this.cursor=ChannelItemRecyclerViewAdapter.this.cursor;

            this.visibleView=null;
            this.visibleHolder=null;
            this.pendingAction=null;
            this.firstVisible=-1;
            this.visibleTop=-1;

            this.markedPosition=-1;

            return;
        }// ItemScrollListener()

        /**
         * Acts only when a scroll comes to rest with a "markRead" action pending, refreshing each
         * visible row that is not hidden.
         */
        @Override
        public final void onScrollStateChanged(final RecyclerView eventView,final int newState)
        {
            if((RecyclerView.SCROLL_STATE_IDLE==newState)&&("markRead".equals(ItemScrollListener.this.pendingAction)))
            {
                LinearLayoutManager layoutManager=(LinearLayoutManager)(eventView.getLayoutManager());
                if(null!=layoutManager)
                {
                    // findViewHolderForAdapterPosition returns null for positions without an
                    // attached holder, and those rows are skipped.
                    for(int i=layoutManager.findFirstVisibleItemPosition(),len=layoutManager.findLastVisibleItemPosition();i<=len;i++)
                    {
                        RecyclerView.ViewHolder viewHolder=eventView.findViewHolderForAdapterPosition(i);
                        if((null!=viewHolder)&&(viewHolder instanceof ItemViewHolder))
                        {
                            if(((ItemViewHolder)viewHolder).previousPosition==View.VISIBLE)
                            {
                                ChannelItemRecyclerViewAdapter.this.refreshItemStatus((ItemViewHolder)viewHolder);
                            }// if
                        }// if
                    }// for

                    int scroll=layoutManager.findFirstCompletelyVisibleItemPosition();
                    // When no row is fully visible (scroll is -1) and a row is marked, the mark is
                    // reset to -1.
                    if((ItemScrollListener.this.markedPosition>scroll)&&(-1==scroll))
                    {
                        ItemScrollListener.this.markedPosition=scroll;
                    }// if
                }// if
                else
                {
                    AnalyticsLogger.logWarn("cMD7LPvmysRM5LkkVX2pWkaq","ChannelItemList","getLayoutManager","layoutManager:null");
                    Log.w(sCodeFileName,"print:layoutManager:null:cMD7LPvmysRM5LkkVX2pWkaq");
                }// if-else

                // Clearing the action makes this refresh run once per mark-read click.
                ItemScrollListener.this.pendingAction=null;
            }// if

            return;
        }// onScrollStateChanged(RecyclerView,int)

        /**
         * Upward scrolls pull markedPosition back to the first fully visible row; downward scrolls
         * track the top row and, once it is a third off screen and has status 4, toggle every
         * status-4 row from markedPosition down to it.
         */
        @Override
        public final void onScrolled(final RecyclerView sourceView,int offsetX,int offsetY)
        {
            CustomLinearLayoutManager layoutManager=(CustomLinearLayoutManager)(sourceView.getLayoutManager());
            if(null==layoutManager)
            {
                AnalyticsLogger.logWarn("gVM4MatFUeCx3jNKXLJF5DRc","ChannelItemList","getLayoutManager","layoutManager:null");
                Log.w(sCodeFileName,"print:layoutManager:null:gVM4MatFUeCx3jNKXLJF5DRc");

                return;
            }// if

            // Example: markedPosition 12 with row 9 the first fully visible gives markedPosition
            // 9; with no fully visible row the last visible one is used instead.
            if(offsetY<0)
            {
                int highlightedPosition=layoutManager.findFirstCompletelyVisibleItemPosition();
                if((-1!=highlightedPosition)&&(ItemScrollListener.this.markedPosition<=highlightedPosition))
                {
                    return;
                }// if
                ItemScrollListener.this.markedPosition=(-1==highlightedPosition?layoutManager.findLastVisibleItemPosition():highlightedPosition);

                return;
            }// if

            final int firstRead=layoutManager.findFirstVisibleItemPosition();
            final int lastRead=ItemScrollListener.this.markedPosition;
            // Rows above an existing mark are not processed again while the first visible row is
            // still before it.
            if((firstRead<lastRead)&&(-1!=lastRead))
            {
                return;
            }// if

            ChannelItem pooledItem=null;
            // The top view and its threshold are recomputed only when the first visible position
            // changes.
            if(ItemScrollListener.this.firstVisible!=firstRead)
            {
                ItemScrollListener.this.firstVisible=firstRead;
                ItemScrollListener.this.visibleView=layoutManager.findViewByPosition(firstRead);
                if(null!=ItemScrollListener.this.visibleView)
                {
                    ItemScrollListener.this.visibleHolder=sourceView.findViewHolderForAdapterPosition(firstRead);
                    // The threshold is a negative third of the view height, e.g. -100 for a 300 px
                    // row, compared against the view's top edge.
                    ItemScrollListener.this.visibleTop=(ItemScrollListener.this.visibleView.getHeight())/-3;
                }// if
                else
                {
                    ItemScrollListener.this.visibleHolder=null;
                    ItemScrollListener.this.visibleTop=-1;
                }// if-else
            }// if
            // the top item counts as read once a third of it has scrolled out of view
            if((null!=ItemScrollListener.this.visibleView)&&(ItemScrollListener.this.visibleView.getTop()<=(ItemScrollListener.this.visibleTop)))
            {
                if((null!=ItemScrollListener.this.visibleHolder)&&(ItemScrollListener.this.visibleHolder instanceof ItemViewHolder))
                {
                    final BaseItem topItem=((ItemViewHolder)(ItemScrollListener.this.visibleHolder)).item;
                    // Rows whose id is in ChannelHolders.pendingCursors are left alone, both here
                    // and in the loop below.
                    if((4==topItem.layoutType)&&(true!=ChannelHolders.pendingCursors.contains(topItem.id)))
                    {
                        boolean checkResult=false;

                        // The loop covers every row from the mark to the current top, so rows
                        // passed by a fast scroll are also toggled.
                        int position=ItemScrollListener.this.markedPosition;
                        if(-1==position)
                        {
                            position=firstRead;
                        }// if

                        for(;position<=firstRead;position++)
                        {
                            RecyclerView.ViewHolder viewHolder=sourceView.findViewHolderForAdapterPosition(position);

                            ChannelItem item;
                            boolean fromCursor;
                            if(null==viewHolder)
                            {
                                // rows without a bound view holder are read from the cursor
                                if(null==pooledItem)
                                {
                                    // One pooled item is acquired on first need and reused for
                                    // every row read from the cursor in this pass, then released
                                    // once after the loop.
                                    pooledItem=ChannelItemPool.acquire("nM3hCYCdHDDfr4as47DeEtBD");
                                }// if
                                // Leaving the synchronized block through break or continue
                                // releases the cursor lock; a closed cursor ends the whole loop.
                                synchronized(ItemScrollListener.this.cursor)
                                {
                                    if(true==ItemScrollListener.this.cursor.isClosed())
                                    {
                                        break;
                                    }// if

                                    if(true!=ItemScrollListener.this.cursor.moveToPosition(position))
                                    {
                                        String errorMessage="failed to move cursor to position "+(position)+" out of "+(ItemScrollListener.this.cursor.getCount());
                                        AnalyticsLogger.logError("UWanF5MVSENzT5WUVEfZ6mQV","IllegalState","itemCursor",errorMessage);
                                        throw new IllegalStateException(errorMessage+" at UWanF5MVSENzT5WUVEfZ6mQV");
                                    }// if
                                    if(null==ChannelItemService.refreshItemFromCursor(ItemScrollListener.this.dbHelper,ItemScrollListener.this.itemRepository,ItemScrollListener.this.cursor,pooledItem))
                                    {
                                        // A row that cannot be loaded from the cursor is skipped.
                                        continue;
                                    }// if
                                }// synchronized

                                item=pooledItem;
                                fromCursor=true;
                            }// if
                            else
                            {
                                if(viewHolder instanceof ItemViewHolder)
                                {
                                    item=(ChannelItem)(((ItemViewHolder)viewHolder).item);
                                }// if
                                else
                                {
                                    continue;
                                }// if-else

                                fromCursor=false;
                            }// if-else

                            if((4==item.layoutType)&&(true!=ChannelHolders.pendingCursors.contains(item.id)))
                            {
                                final Result changeResult;
                                if(true==fromCursor)
                                {
                                    ChannelItemRecyclerViewAdapter.this.fragment.getContext();
                                    changeResult=ChannelItemUtils.toggleItemRead(item);
                                }// if
                                else
                                {
                                    // A bound item belongs to a live row, so it is locked while
                                    // its read state is toggled.
                                    synchronized(item)
                                    {
                                        ChannelItemRecyclerViewAdapter.this.fragment.getContext();
                                        changeResult=ChannelItemUtils.toggleItemRead(item);
                                    }// synchronized
                                }// if-else

                                // The action-bar title and the visible rows are refreshed only if
                                // at least one toggle returned status 1.
                                if(1==((int[])changeResult.value)[0])
                                {
                                    checkResult=true;
                                }// if
                            }// if
                        }// for

                        if(null!=pooledItem)
                        {
                            ChannelItemPool.release(pooledItem,"w6YWfyt6f8e8hqxfnMUyEjVb");
                        }// if
                        if(true==checkResult)
                        {
                            final MainActivity2 hostActivity=(MainActivity2)ChannelItemRecyclerViewAdapter.this.fragment.getActivity();
                            if(null!=hostActivity)
                            {
                                final String[] channelInfo=ChannelItemUtils.buildChannelTitles(hostActivity,(CursorRow)ChannelHolders.cursorHolder.getValue());
                                hostActivity.updateActionBarTitle(channelInfo[0],R.id.drawer_flow_channelItemListFragment,channelInfo[1]);
                            }// if
                            else
                            {
                                AnalyticsLogger.logWarn("SXqNLMh4DeSZKbgG96wQBfG3","ChannelItemList","getActivity","hostActivity:null");
                                Log.w(sCodeFileName,"print:hostActivity:null:SXqNLMh4DeSZKbgG96wQBfG3");
                            }// if-else

                            // Visible rows from the current top down are restyled from the
                            // database; hidden rows are skipped.
                            for(int i=firstRead,limit=(layoutManager.findLastVisibleItemPosition());i<=limit;i++)
                            {
                                RecyclerView.ViewHolder viewHolder=sourceView.findViewHolderForAdapterPosition(i);
                                if((null==viewHolder)||(!(viewHolder instanceof ItemViewHolder)))
                                {
                                    continue;
                                }// if

                                if(((ItemViewHolder)viewHolder).previousPosition!=View.VISIBLE)
                                {
                                    continue;
                                }// if

                                ChannelItemRecyclerViewAdapter.this.refreshItemStatus((ItemViewHolder)viewHolder);
                            }// for
                        }// if

                        // The mark and the shared cursor position both move to the top row, so the
                        // next pass starts from here.
                        ItemScrollListener.this.markedPosition=firstRead;
                        ChannelHolders.cursorPosition=firstRead;
                    }// if
                }// if
            }// if

            return;
        }// onScrolled(RecyclerView,int,int)
    }// ItemScrollListener

    /**
     * Vertical, non-reversed layout manager that keeps one ChannelSmoothScroller and reuses it for
     * every smooth scroll.
     */
    public static class CustomLinearLayoutManager extends LinearLayoutManager
    {
        public ChannelSmoothScroller scroller;

        public int pendingScrollTarget;
        public int anchorPosition;

        public CustomLinearLayoutManager(final Context hostContext)
        {
            super(hostContext, LinearLayoutManager.VERTICAL, false);

            this.scroller=null;
            this.pendingScrollTarget=-1;
            this.anchorPosition=-1;

            this.scroller=new ChannelSmoothScroller(this,hostContext,hostContext);

            return;
        }// CustomLinearLayoutManager(Context)

        /**
         * When anchorPosition is at or before the requested position, the target becomes the
         * nearest attached, visible row above the anchor, or 0 if none is found.
         */
        @Override
        public final void smoothScrollToPosition(final RecyclerView boundedView,final RecyclerView.State state,int savedPosition)
        {
            int position=this.anchorPosition;
            if(position<=savedPosition)
            {
                // search backwards from the anchor for the nearest visible row
                position--;
                RecyclerView.LayoutManager layoutManager=boundedView.getLayoutManager();
                if(null!=layoutManager)
                {
                    boolean found=false;
                    // Example: anchor 10, request 15; rows 9, 8 and 7 are checked in turn, and if
                    // 7 is the first visible one it becomes the target. Position 0 is never
                    // checked itself but is the fallback anyway. With the anchor still -1 the
                    // search starts at -2, finds nothing and targets 0.
                    do
                    {
                        final View positionView=layoutManager.findViewByPosition(position);
                        if((null!=positionView)&&(positionView.getVisibility()==View.VISIBLE))
                        {
                            found=true;
                            break;
                        }// if
                    }
                    while(--position>0);

                    savedPosition=(true==found)?position:0;
                }// if
                else
                {
                    AnalyticsLogger.logWarn("eS4FSSqqBk6XhY3J7AcAAzyp","ChannelItemList","getLayoutManager","layoutManager:null");
                    Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemRecyclerViewAdapter","print:layoutManager:null:eS4FSSqqBk6XhY3J7AcAAzyp");

                    // Without a layout manager on the view the target is simply the row just above
                    // the anchor.
                    savedPosition=position;
                }// if-else
            }// if
            // The shared scroller gets the new target before each start.
            this.scroller.setTargetPosition(savedPosition);
            startSmoothScroll(this.scroller);

            return;
        }// smoothScrollToPosition(RecyclerView,State,int)
    }// CustomLinearLayoutManager
}// ChannelItemRecyclerViewAdapter

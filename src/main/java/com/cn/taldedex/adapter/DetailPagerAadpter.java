/*
 * Feeds a ViewPager with one page per collected item, each showing a thumbnail, a photo-or-video
 * icon and an index such as "1/12". Tapping the image opens the item. Pages are recycled:
 * destroyItem detaches a page and adds it to mViewCache, and instantiateItem reuses the first
 * cached view before inflating a new one. A tap first checks for a mobile data connection and, if
 * there is one, offers system settings or continuing. Continuing, or having no mobile link, leads
 * to findPath. findPath opens a photo viewer for mode "1"; for mode "2" it picks a local file or
 * the network URL from the stored download progress before starting the player.
 */
package com.cn.taldedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.activity.PhotoViewerActivity;
import com.cn.taldedex.db.VideoCacheDateService;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utovr.player.UtovrPlayer;
import com.cn.taldedex.view.MyAlertDialog;

import java.util.LinkedList;
import java.util.List;

/**
 * 更多详情
 */
public class DetailPagerAadpter extends PagerAdapter {
    private Context mContext;

    private List<CollectBean> datas;

    private LayoutInflater mLayoutInflater = null;
    private LinkedList<View> mViewCache = null;
    /**
     * Fields shared across calls; mode and url are overwritten on each instantiateItem or findPath
     * call.
     */
    String mode;
    /**
     * Used as the denominator of the page counter exactly as the caller passes it, not derived
     * from datas.
     */
    String total;
    String url;
    String sdCardPath;
    String jindu;
    CollectBean sqltBean;
    String product_id;

    public DetailPagerAadpter(List<CollectBean> datas, Context context, String total) {
        super();
        this.datas = datas;
        this.mContext = context;
        this.total = total;
        mLayoutInflater = LayoutInflater.from(mContext);
        mViewCache = new LinkedList<View>();
    }

    public void setData(List<CollectBean> list) {
        this.datas = list;
    }

    public List<CollectBean> getAllShopList() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Returning the default POSITION_UNCHANGED means notifyDataSetChanged does not rebuild pages
     * already created.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View convertView = null;
        final ViewHolder viewHolder;
        // A cached view already carries its holder in its tag, so only newly inflated views need
        // the lookups.
        if (mViewCache.size() == 0) {
            //only when there has no caches, create view
            convertView = mLayoutInflater.inflate(R.layout.detail_pager_items, null, false);
            ImageView vr_imge = (ImageView) convertView.findViewById(R.id.vr_imge);
            TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            ImageView vr_icon = (ImageView) convertView.findViewById(R.id.vr_icon);
            TextView tv_findall = (TextView) convertView.findViewById(R.id.tv_findall);
            viewHolder = new ViewHolder();

            viewHolder.vr_imge = vr_imge;
            viewHolder.tv_count = tv_count;
            viewHolder.vr_icon = vr_icon;
            viewHolder.tv_findall = tv_findall;

            convertView.setTag(viewHolder);
        } else {
            //take from cache
            convertView = mViewCache.removeFirst();
            viewHolder = (ViewHolder) convertView.getTag();
        }

        mode = datas.get(position).getMode();//1为相片，2为视频
        LogUtil.i("modemodemode===" + mode);
        // Values other than "1" and "2" leave the icon and the find-all visibility as the recycled
        // view last had them.
        if (mode.equals("1")) {
            viewHolder.vr_icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.pic_bo_icon));
            viewHolder.tv_findall.setVisibility(View.VISIBLE);
        } else if (mode.equals("2")) {
            viewHolder.vr_icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.detail_video_icon));
            viewHolder.tv_findall.setVisibility(View.GONE);
        }
        IApplication.getImageLoader().displayImage(datas.get(position).getImage_thumb_url(), viewHolder.vr_imge, IApplication.getOptionsBySquare());
        // Example: position 0 with total "12" shows "1/12".
        viewHolder.tv_count.setText((position + 1) + "/" + total);


        // The listener captures this page's position; a recycled view gets a new listener each
        // time it is bound, replacing the old one.
        viewHolder.vr_imge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LogUtil.i("1111");
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Only a connected mobile link triggers the prompt; on Wi-Fi or with no connection
                // the item opens at once.
                if (mobNetInfo != null && mobNetInfo.isConnected()) {

                    new MyAlertDialog(mContext).builder().setMsg("当前网络是3G/4G，建议您使用wifi")
                            .setPositiveButton("设置", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // API levels above 10 open the general settings screen, and
                                    // older ones open the wireless settings.
                                    if (Build.VERSION.SDK_INT > 10) {
                                        mContext.startActivity(new Intent(
                                                Settings.ACTION_SETTINGS));
                                    } else {
                                        mContext.startActivity(new Intent(
                                                Settings.ACTION_WIRELESS_SETTINGS));
                                    }
                                }
                            })
                            .setNegativeButton("继续", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    findPath(position);
                                }
                            }).show();
                } else {
                    findPath(position);
                }

            }
        });

        // Each page fills the pager.
        container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return convertView;
    }

    /**
     * 路径判断 ，下载了，本地的mp4路径  没有下载 网络mp4路径
     *
     * @param position
     */

    public void findPath(int position) {
        // Reads the mode again from datas rather than from the shared field, which holds the mode
        // of whichever page was bound last.
        String mode = datas.get(position).getMode();

        if (mode.equals("1")) {
            //相片模式
            Intent intent = new Intent(mContext, PhotoViewerActivity.class);
            intent.putExtra("url", datas.get(position).getShare_url());
            mContext.startActivity(intent);
        } else if (mode.equals("2")) {
            //视频模式

            sqltBean = VideoCacheDateService.getInstance(mContext).chaxun(datas.get(position).getId());
            // This local jindu shadows the field and is the value the player receives as "type".
            String jindu = sqltBean.getJindu();
            // Progress is stored as text: 100 plays the downloaded file, and 0 to 99 stream from
            // product_url. Integer.parseInt throws on non-numeric text.
            if (!TextUtils.isEmpty(jindu)) {
                //不为空
                int jd = Integer.parseInt(jindu);
                if (jd == 0) {
                    url = datas.get(position).getProduct_url();

                } else if (jd > 0 && jd < 100) {
                    url = datas.get(position).getProduct_url();

                } else if (jd == 100) {
                    sdCardPath = Environment.getExternalStorageDirectory().toString();
                    // Example: an item with id 42 plays from the external storage root as 42.mp4.
                    url = sdCardPath + "/" + datas.get(position).getId() + ".mp4";
                }
            } else {//为空，直接传网络路径
                url = datas.get(position).getProduct_url();
            }
            LogUtil.i("播放的url===" + url);
            Intent intent = new Intent(mContext, UtovrPlayer.class);
            intent.putExtra("type", jindu);
            intent.putExtra("path", url);
            intent.putExtra("titleName", datas.get(position).getTitle());
            mContext.startActivity(intent);

        }

    }

    /**
     * The detached page goes into the cache for the next instantiateItem to reuse.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View contentView = (View) object;
        container.removeView(contentView);
        mViewCache.add(contentView);

    }

    /**
     * instantiateItem returns the page view itself as the key, so comparing identity is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    public final class ViewHolder {
        private ImageView vr_imge, vr_icon;
        private TextView tv_count, tv_findall;

    }
}

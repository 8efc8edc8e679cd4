/*
 * Binds comment records to list rows that show a nickname, the text, a circular avatar and a time
 * label. getView reuses rows through a ViewHolder stored in the view tag, then works out the time
 * label. The creation time is formatted through TimeUtil and parsed as "yyyy-MM-dd HH:mm:ss". Its
 * local day number is then compared with today's to show either a clock time or a count of days
 * ago. The list comes from the constructor or setData, and getCount treats null as empty.
 */
package com.cn.taldedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.entity.CommentBean;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CommentAdapter extends BaseAdapter {
    /**
     * Scratch fields overwritten for each row in getView; they hold only the values of the row
     * bound last.
     */
    String created_time;
    String formattedTime;
    String relativeTime;
    private List<CommentBean> list;
    private Context context;

    public CommentAdapter(Context context, List<CommentBean> list) {
        super();
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list reference only; notifyDataSetChanged has to be called for visible rows to
     * change.
     */
    public void setData(List<CommentBean> list) {
        this.list = list;
    }

    public List<CommentBean> getAllShopList() {
        return this.list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating only when convertView is null lets rows scrolled out of view be reused, and
        // the holder avoids repeating the findViewById lookups.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_comment_items, null);
            holder = new ViewHolder();

            holder.imag_touxiang = (ImageView) convertView
                    .findViewById(R.id.imag_touxiang);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.re_all = (RelativeLayout) convertView
                    .findViewById(R.id.re_all);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        final CommentBean bean = list.get(position);
        holder.tv_name.setText(bean.getNickname());
        holder.tv_content.setText(bean.getComment_text());
        // Alpha 235 out of 255 leaves the row background slightly see-through.
        holder.re_all.getBackground().setAlpha(235);

        try {
            created_time = bean.getCreated_time();
            formattedTime = TimeUtil.fromatTTime(created_time);
            // Set first so the row still shows the formatted time if parsing below throws;
            // otherwise it is replaced by the relative label.
            holder.tv_time.setText(formattedTime);
            LogUtil.i("aa==" + formattedTime);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // Throws ParseException if the formatted string does not match this pattern, and the
            // catch then leaves the label at formattedTime.
            Date date = simpleDateFormat.parse(formattedTime);
            long timeStemp2 = date.getTime();
            LogUtil.i("timeStemp==>" + date.getTime());

            Long tsLong = System.currentTimeMillis();
            String currentime = tsLong.toString();
            LogUtil.i("currentime=>>>" + currentime);
            // Whole local days since the epoch (the zone offset added before dividing), so two
            // times on the same local date give the same day number.
            int fu = (int) ((tsLong + TimeZone.getDefault().getOffset(tsLong)) / (24 * 60 * 60 * 1000));
            LogUtil.i("fu==" + fu);

            // Example: if today's day number is 19000 and the comment's is 18997, the label
            // becomes "3天前"; equal numbers show the clock time instead.
            int cur = (int) ((timeStemp2 + TimeZone.getDefault().getOffset(timeStemp2)) / (24 * 60 * 60 * 1000));
            LogUtil.i("curcurcurcurcurcurcurcur==" + cur);

            // 0 means the same local day. A comment dated in the future gives a negative count.
            int time = fu - cur;
            // 同一天显示时分秒，否则显示几天前
            if (time == 0) {
                // Parsing again yields the same instant as date; only its hours, minutes and
                // seconds are kept.
                Date d = simpleDateFormat
                        .parse(formattedTime); // 将给定的字符串中的日期提取出来
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
                        "HH:mm:ss");
                relativeTime = simpleDateFormat1.format(d);
            } else {
                relativeTime = time + "天前";
            }

            holder.tv_time.setText(relativeTime);

        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        // Runs after the try block, so the avatar loads even when the time can't be parsed.
        IApplication.getImageLoader().displayImage(bean.getUser_avatar(),
                holder.imag_touxiang, IApplication.getOptionsByCircle());

        return convertView;
    }

    class ViewHolder {
        private ImageView imag_touxiang;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_content;
        RelativeLayout re_all;


    }

    private static String getString(Calendar c) {
        StringBuffer result = new StringBuffer();
        result.append(c.get(Calendar.YEAR));
        result.append("-");
        result.append(c.get(Calendar.MONTH) + 1);
        result.append("-");
        result.append(c.get(Calendar.DATE));
        result.append(" ");
        result.append(c.get(Calendar.HOUR_OF_DAY));
        result.append(":");
        result.append(c.get(Calendar.MINUTE));
        result.append(":");
        result.append(c.get(Calendar.SECOND));
        return result.toString();
    }

}

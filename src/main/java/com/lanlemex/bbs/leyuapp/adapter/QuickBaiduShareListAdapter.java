/*
 * Binds each BaiduShare record to a row of items_baidu_shares and picks the row's icon.
 * BaseQuickAdapter calls convert for each shown position, and convert branches on feed_type. A
 * "share" row gets its first file's size and the feed time, plus an icon chosen from the folder
 * flag or the title's extension. Any other feed type gets the time alone, its album_id and the
 * special folder icon. sizeToStr and formatData build the time text and keep no state between
 * calls.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.BaiduShare;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QuickBaiduShareListAdapter extends BaseQuickAdapter<BaiduShare, BaseViewHolder> {

    public QuickBaiduShareListAdapter(List<BaiduShare> data){
        super(R.layout.items_baidu_shares, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, BaiduShare item) {
        String time;
        if(item.feed_type.equals("share")) {
            // Only the first entry of filelist supplies the size, so a share of several files
            // shows that one file's size; 2048 bytes with a nonzero feed time gives "2KB "
            // followed by the formatted date and time.
            time = sizeToStr(item.filelist.get(0).size) + " " + formatData("yyyy-MM-dd HH:mm:ss", item.feed_time);
            // uk goes through Long.toString so the CharSequence overload of setText is used; a
            // bare number would be read as a string resource id.
            // album_id is cleared because a recycled view may still hold an album's id.
            helper.setText(R.id.title, item.title)
                    .setText(R.id.uk, Long.toString(item.uk))
                    .setText(R.id.album_id, "")
                    .setText(R.id.shorturl, item.shorturl)
                    .setText(R.id.shareid, item.shareid)
                    .setText(R.id.time, time);
            //设置缩略图
            if (item.filelist.get(0).isdir == 1) {
                // An isdir of 1 marks a folder, which gets the folder icon whatever extension its
                // title carries.
                Glide.with(mContext).load(R.drawable.icon_list_folder).into((ImageView) helper.getView(R.id.img));
            } else {
                // Takes the text after the last dot, lowercased, so "Photo.JPG" gives "jpg"; a
                // title with no dot makes lastIndexOf return -1, so the whole lowercased title is
                // compared and falls to the unknown icon unless it equals a listed extension.
                String extension = item.title.substring(item.title.lastIndexOf(".") + 1).toLowerCase();
                // Groups extensions into image, video, audio, archive, Word, PowerPoint, Excel,
                // pdf, txt and apk icons; a string switch matches exact text, so only the
                // spellings listed here count and anything else gets icon_list_unknown.
                switch (extension) {
                    case "png":
                    case "gif":
                    case "jpg":
                    case "jpeg":
                    case "bmp":
                    case "tif":
                    case "tiff":
                    case "ico":
                    case "svg":
                    case "svgz":
                    case "cur":
                    case "jpe":
                        Glide.with(mContext).load(R.drawable.icon_list_image).into((ImageView) helper.getView(R.id.img));
                        break;
                    case "avi":
                    case "rm":
                    case "rmvb":
                    case "3gp":
                    case "wmv":
                    case "asf":
                    case "mpeg":
                    case "mov":
                    case "swf":
                    case "mkv":
                    case "mp4":
                    case "mpg":
                    case "flv":
                    case "mpeg4":
                    case "mpeg2":
                    case "qt":
                    case "mpga":
                    case "wmx":
                    case "wvx":
                    case "wmz":
                    case "wmd":
                    case "wm":
                        Glide.with(mContext).load(R.drawable.icon_list_videofile).into((ImageView) helper.getView(R.id.img));
                        break;
                    case "mp3":
                    case "midi":
                    case "mid":
                    case "wav":
                    case "ogg":
                    case "wma":
                    case "aif":
                    case "mpega":
                    case "mp2":
                    case "m4a":
                    case "amr":
                    case "aac":
                    case "ra":
                    case "ram":
                        Glide.with(mContext).load(R.drawable.icon_list_audiofile).into((ImageView) helper.getView(R.id.img));
                        break;
                    case "rar":
                    case "zip":
                        Glide.with(mContext).load(R.drawable.icon_list_compressfile).into((ImageView) helper.getView(R.id.img));
                        break;
                    case "doc":
                    case "docx":
                        Glide.with(mContext).load(R.drawable.icon_list_doc).into((ImageView) helper.getView(R.id.img));
                        break;
                    case "pptx":
                    case "ppt":
                        Glide.with(mContext).load(R.drawable.icon_list_ppt).into((ImageView) helper.getView(R.id.img));
                        break;
                    case "xls":
                    case "xlsx":
                        Glide.with(mContext).load(R.drawable.icon_list_excel).into((ImageView) helper.getView(R.id.img));
                        break;
                    case "pdf":
                        Glide.with(mContext).load(R.drawable.icon_list_pdf).into((ImageView) helper.getView(R.id.img));
                        break;
                    case "txt":
                        Glide.with(mContext).load(R.drawable.icon_list_txtfile).into((ImageView) helper.getView(R.id.img));
                        break;
                    case "apk":
                        Glide.with(mContext).load(R.drawable.icon_list_apk).into((ImageView) helper.getView(R.id.img));
                        break;
                    default:
                        Glide.with(mContext).load(R.drawable.icon_list_unknown).into((ImageView) helper.getView(R.id.img));
                        break;
                }
            }
        }else{
            // Non-share feeds show no size, and shorturl and shareid are set to empty text so a
            // recycled row does not keep a share's values.
            time = formatData("yyyy-MM-dd HH:mm:ss", item.feed_time);
            helper.setText(R.id.title, item.title)
                    .setText(R.id.uk, Long.toString(item.uk))
                    .setText(R.id.album_id, item.album_id)
                    .setText(R.id.shorturl, "")
                    .setText(R.id.shareid, "")
                    .setText(R.id.time, time);
            Glide.with(mContext).load(R.drawable.icon_list_folder_special).into((ImageView) helper.getView(R.id.img));
        }
    }
    /**
     * Turns a byte count into a whole number of B, KB, M or G, dividing by 1024 at each step and
     * dropping the remainder: 1536 gives 1536/1024 = 1, so "1KB", and 5,000,000 gives 4882 and
     * then 4, so "4M"; values under 1024 stay in bytes.
     */
    public String sizeToStr(long size) {
        String str = "";
        long i = size;
        if (i < 1024) {
            str = Long.toString(i) + "B";
        } else {
            i = i / 1024;
            if (i < 1024) {
                str = Long.toString(i) + "KB";
            } else {
                i = i / 1024;
                if (i < 1024) {
                    str = Long.toString(i) + "M";
                } else {
                    i = i / 1024;
                    if (i < 1024) {
                        str = Long.toString(i) + "G";
                    }
                }
            }
        }
        return str;
    }
    /**
     * Formats a millisecond timestamp, as java.util.Date reads it, with the given SimpleDateFormat
     * pattern in the default locale and time zone; a new formatter is built per call, so no
     * formatter instance is shared between calls.
     */
    public String formatData(String dataFormat, long timeStamp) {
        // A zero timestamp means no time and yields an empty string instead of the 1970 epoch
        // date.
        if (timeStamp == 0) {
            return "";
        }
        return new SimpleDateFormat(dataFormat).format(new Date(timeStamp));
    }
}

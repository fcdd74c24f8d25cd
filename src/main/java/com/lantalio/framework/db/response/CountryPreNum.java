/*
 * Holds one country's name, dialing prefix, pinyin, code and hot flag for a suggestion list.
 * getDefault builds an entry whose prefix is PRE_NUM_ZH, and like tests a search string against
 * cname, then prenum, then pinyin. The first match becomes a SuggestListItem whose describe wraps
 * the matched text in a blue font tag and whose extra names the field that matched.
 */
package com.lantalio.framework.db.response;

import android.text.TextUtils;

import com.lantalio.framework.suggestion.SuggestListItem;
import com.lantalio.tools.TextUtil;

import java.io.Serializable;

public class CountryPreNum implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TAG = "CountryPreNum";
    public static final String PRE_NUM_ZH = "86";
    public String cname;

    //国际区号
    public String prenum;

    //拼音
    public String pinyin;

    //标识国家
    public String ename;

    // 是否热门国家
    public boolean ishot;

    /**
     * Returns a new object on each call, with ishot false.
     */
    public static CountryPreNum getDefault(){
    	CountryPreNum defaultPreNum = new CountryPreNum();
    	defaultPreNum.cname = "中国";
    	defaultPreNum.ename = "CN";
    	defaultPreNum.prenum = PRE_NUM_ZH;
    	defaultPreNum.pinyin = "zhongguo";
    	defaultPreNum.ishot = false;
    	return defaultPreNum;
    }

    /**
     * Passes cname and the prefix with two spaces and a plus, for example "  +86", to
     * TextUtil.toSize along with 20 and true.
     */
    public CharSequence getDisplay() {
        return TextUtil.toSize(cname, "  +" + prenum, null, 20, true);
    }

    /**
     * Only the exact string "1" sets the flag; null or any other value clears it.
     */
    public void setIshot(String value) {
        this.ishot = "1".equals(value);
    }

    // 模糊匹配，用于搜索过滤，匹配上时返回高亮后的条目，否则返回null
    public SuggestListItem<CountryPreNum> like(String value) {
        // The value itself is not lowercased while the fields are, so letters in an uppercase
        // value never match.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // The search value, not the original field text, is placed inside the tag, so the matched
        // part is shown in the value's case.
        String highlight = "<font color=#0000FF>" + value + "</font>";
        if (!TextUtils.isEmpty(this.cname)) {
            int start = this.cname.toLowerCase().indexOf(value);
            if (start != -1) {
                SuggestListItem<CountryPreNum> item = new SuggestListItem<CountryPreNum>();
                StringBuffer text = new StringBuffer();
                text.append(this.cname.substring(0, start)).append(highlight).append(this.cname.substring(start + value.length()));
                item.describe = text.toString();
                item.extra = "cname";
                item.targetField = this;
                return item;
            }
        }
        if (!TextUtils.isEmpty(this.prenum)) {
            int start = this.prenum.toLowerCase().indexOf(value);
            if (start != -1) {
                SuggestListItem<CountryPreNum> item = new SuggestListItem<CountryPreNum>();
                StringBuffer text = new StringBuffer();
                // For example, with prenum "86" and value "8", start is 0, and describe becomes
                // the tagged "8" followed by "6".
                text.append(this.prenum.substring(0, start)).append(highlight).append(this.prenum.substring(start + value.length()));
                item.describe = text.toString();
                item.targetField = this;
                item.extra = "prenum";
                return item;
            }
        }
        if (!TextUtils.isEmpty(this.pinyin)) {
            String pinyin = this.pinyin.toLowerCase();
            int start = pinyin.indexOf(value);
            if (start != -1) {
                SuggestListItem<CountryPreNum> item = new SuggestListItem<CountryPreNum>();
                StringBuffer text = new StringBuffer();
                text.append(this.cname);
                // The pinyin match is shown after cname in parentheses. For example, pinyin
                // "zhongguo" and value "guo" give start 5, so describe is cname, then "(zhong",
                // then the tagged "guo", then ")".
                text.append("(").append(pinyin.substring(0, start)).append(highlight);
                text.append(pinyin.substring(start + value.length())).append(")");
                item.describe = text.toString();
                item.extra = "pinyin";
                item.targetField = this;
                return item;
            }
        }
        // Null tells the caller that none of the three fields contained the value.
        return null;
    }

}

/*
 * Supplies a development environment that reports itself as dev, not release or beta, and lets
 * values saved through the DevelopSetting singleton override the identifiers, service URLs, MAC
 * and schemes inherited from ReleaseEnvironment. Each getter asks DevelopSetting for its value on
 * every call, so a value saved there is seen on the next read without rebuilding this object. When
 * that value is null or empty, as TextUtils.isEmpty tests, most getters return the
 * ReleaseEnvironment result, while sid, gid and cid return fixed values instead.
 */
package com.lantalio.atomenv.env.debug;

import android.text.TextUtils;

import com.lantalio.atomenv.env.ReleaseEnvironment;

public class DevelopEnvironment extends ReleaseEnvironment {
    /**
     * Of the three flags only isDev is true, so code that branches on environment type treats this
     * instance as neither release nor beta.
     */
    @Override
    public boolean isRelease() {
        return false;
    }

    @Override
    public boolean isBeta() {
        return false;
    }

    @Override
    public boolean isDev() {
        return true;
    }


    @Override
    public String getSid() {
        // DevelopSetting keeps sid and gid only in plain fields, so they stay null until set in
        // the current process and this fixed fallback is returned until then.
        String sid = DevelopSetting.getInstance().getSid();
        if(TextUtils.isEmpty(sid)) return "ED964E8E-0233-086C-895B-5ED30BE82C0F";
        return sid;
    }
    @Override
    public String getGid() {
        String gid = DevelopSetting.getInstance().getGid();
        if(TextUtils.isEmpty(gid)) return "715CAA06-9A8B-72A8-4BCA-FEA2C963A42B";
        return gid;
    }
    @Override
    public String getPid() {
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getPid())) {
            return super.getPid();
        } else {
            return DevelopSetting.getInstance().getPid();
        }
    }
    @Override
    public String getCid() {
        // DevelopSetting.getCid passes "dev" as its storage fallback, so this "beta" branch is
        // reached when an empty value comes back, for example after setCid("").
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getCid())) {
            return "beta";
        } else {
            return DevelopSetting.getInstance().getCid();
        }
    }
    @Override
    public String getVid() {
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getVid())) {
            return super.getVid();
        } else {
            return DevelopSetting.getInstance().getVid();
        }
    }
    @Override
    public String getUid() {
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getUid())) {
            return super.getUid();
        } else {
            return DevelopSetting.getInstance().getUid();
        }
    }
    @Override
    public String getHotDogUrl() {
        // DevelopSetting passes its own built-in URL as the storage fallback for this key, so the
        // release URL from super is reached only when the stored value is empty, for example after
        // setHotDogUrl(""); the URL getters below follow the same rule.
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getHotDogUrl())) {
            return super.getHotDogUrl();
        }
        return DevelopSetting.getInstance().getHotDogUrl();
    }
    @Override
    public String getCarPullUrl() {
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getCarPullUrl())) {
            return super.getCarPullUrl();
        }
        return DevelopSetting.getInstance().getCarPullUrl();
    }
    @Override
    public String getBaiduVoiceUrl() {
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getBaiduVoiceUrl())) {
            return super.getBaiduVoiceUrl();
        }
        return DevelopSetting.getInstance().getBaiduVoiceUrl();
    }
    @Override
    public String getHotelUploadPicUrl() {
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getHotelUploadPicUrl())) {
            return super.getHotelUploadPicUrl();
        } 
        return DevelopSetting.getInstance().getHotelUploadPicUrl();
    }
    @Override
    public String getLocalLifeUrl() {
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getLocalLifeUrl())) {
            return super.getLocalLifeUrl();
        } 
        return DevelopSetting.getInstance().getLocalLifeUrl();
    }
    @Override
    public String getCarAboutTouchUrl() {
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getCarAboutTouchUrl())) {
            return super.getCarAboutTouchUrl();
        } 
        return DevelopSetting.getInstance().getCarAboutTouchUrl();
    }
    @Override
    public String getPayUrl() {
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getPayUrl())) {
            return super.getPayUrl();
        } 
        return DevelopSetting.getInstance().getPayUrl();
    }
    @Override
    public String getOuterCarUrl() {
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getOuterCarUrl())) {
            return super.getOuterCarUrl();
        } 
        return DevelopSetting.getInstance().getOuterCarUrl();
    }
    @Override
    public String getMac() {
        // DevelopSetting.getMac uses "" as its fallback, so while no MAC has been saved the
        // release MAC from super is returned.
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getMac())) {
            return super.getMac();
        } 
        return DevelopSetting.getInstance().getMac();
    }
    @Override
    public String getScheme() {
        // The develop scheme fallbacks are non-empty, so super is reached here only when an empty
        // scheme was saved.
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getScheme())) {
            return super.getScheme();
        } 
        return DevelopSetting.getInstance().getScheme();
    }
    @Override
    public String getSchemeWap() {
        if(TextUtils.isEmpty(DevelopSetting.getInstance().getSchemeWap())) {
            return super.getSchemeWap();
        } 
        return DevelopSetting.getInstance().getSchemeWap();
    }
}

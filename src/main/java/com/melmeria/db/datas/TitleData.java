/*
 * Carries one title between the greenDAO table, the Lucene index and the screens, and across
 * component boundaries as a Parcelable. A Parcel holds no field names, so writeToParcel and the
 * Parcel constructor must list the fields in the same order with the same types. showName travels
 * in the parcel even though the entity does not store it. equals and hashCode look only at
 * srcText, so hash sets and list lookups treat titles with the same source text as one.
 */
package com.melmeria.db.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One searchable title (greenDAO entity of table TITLE_DATA, DAO com.melmeria.db.gens.TitleDataDao).
 * The same fields are the stored fields of the Lucene index documents, under the DAO's column names.
 * Two titles are equal when their srcText is equal: the searches match a new object holding only
 * srcText against earlier hits, and a result page is searched for a chosen title the same way.
 * showName is not stored: it is the translated name shown in result lists.
 */
public class TitleData implements Parcelable {
    /**
     * Nullable, so it is parcelled behind a presence byte rather than as a plain long.
     */
    private Long id;
    private int mid;
    private String srcText;
    private String chsText;
    private String pinYin;
    private String pinYinNoSpace;
    private int pinYinNum;
    private String letter;
    private String textType;
    private String img;
    private String cid;
    private String pid;
    private String actor;
    private String director;
    private String language;
    private String area;
    private boolean isCategory;
    private String timestamp;
    private float secore;
    private String showName;

    /**
     * Leaves id, every String and showName null, the ints and secore 0, and isCategory false. An
     * equality probe needs only setSrcText afterwards, since equals reads nothing else.
     */
    public TitleData() {
    }

    /**
     * Sets every field except showName, which stays null until setShowName is called.
     */
    public TitleData(Long id, int mid, String srcText, String chsText, String pinYin, String pinYinNoSpace,
                     int pinYinNum, String letter, String textType, String img, String cid, String pid,
                     String actor, String director, String language, String area, boolean isCategory,
                     String timestamp, float secore) {
        this.id = id;
        this.mid = mid;
        this.srcText = srcText;
        this.chsText = chsText;
        this.pinYin = pinYin;
        this.pinYinNoSpace = pinYinNoSpace;
        this.pinYinNum = pinYinNum;
        this.letter = letter;
        this.textType = textType;
        this.img = img;
        this.cid = cid;
        this.pid = pid;
        this.actor = actor;
        this.director = director;
        this.language = language;
        this.area = area;
        this.isCategory = isCategory;
        this.timestamp = timestamp;
        this.secore = secore;
    }

    /**
     * Reads in exactly the order that writeToParcel writes. A field added to one must be added at
     * the same position in the other, or every later value is read from the wrong place.
     */
    protected TitleData(Parcel in) {
        // A zero marker byte means the id was null and no long follows it.
        id = in.readByte() == 0 ? null : in.readLong();
        mid = in.readInt();
        srcText = in.readString();
        chsText = in.readString();
        pinYin = in.readString();
        pinYinNoSpace = in.readString();
        pinYinNum = in.readInt();
        letter = in.readString();
        textType = in.readString();
        img = in.readString();
        cid = in.readString();
        pid = in.readString();
        actor = in.readString();
        director = in.readString();
        language = in.readString();
        area = in.readString();
        // Any nonzero byte is read as true, which matches the 1 or 0 that writeToParcel writes.
        isCategory = in.readByte() != 0;
        timestamp = in.readString();
        secore = in.readFloat();
        showName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no nullable long, so a marker byte is written first: 0 for null, or 1
        // followed by the long.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(mid);
        dest.writeString(srcText);
        dest.writeString(chsText);
        dest.writeString(pinYin);
        dest.writeString(pinYinNoSpace);
        dest.writeInt(pinYinNum);
        dest.writeString(letter);
        dest.writeString(textType);
        dest.writeString(img);
        dest.writeString(cid);
        dest.writeString(pid);
        dest.writeString(actor);
        dest.writeString(director);
        dest.writeString(language);
        dest.writeString(area);
        dest.writeByte((byte) (isCategory ? 1 : 0));
        dest.writeString(timestamp);
        dest.writeFloat(secore);
        dest.writeString(showName);
    }

    /**
     * Zero, because the parcel holds only strings and numbers and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild a TitleData through the protected constructor and to allocate
     * typed arrays.
     */
    public static final Creator<TitleData> CREATOR = new Creator<TitleData>() {
        @Override
        public TitleData createFromParcel(Parcel in) {
            return new TitleData(in);
        }

        @Override
        public TitleData[] newArray(int size) {
            return new TitleData[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getSrcText() {
        return srcText;
    }

    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    public String getChsText() {
        return chsText;
    }

    public void setChsText(String chsText) {
        this.chsText = chsText;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getPinYinNoSpace() {
        return pinYinNoSpace;
    }

    public void setPinYinNoSpace(String pinYinNoSpace) {
        this.pinYinNoSpace = pinYinNoSpace;
    }

    public int getPinYinNum() {
        return pinYinNum;
    }

    public void setPinYinNum(int pinYinNum) {
        this.pinYinNum = pinYinNum;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getTextType() {
        return textType;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean getIsCategory() {
        return isCategory;
    }

    public void setIsCategory(boolean isCategory) {
        this.isCategory = isCategory;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public float getSecore() {
        return secore;
    }

    public void setSecore(float secore) {
        this.secore = secore;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * Only srcText counts: two objects with srcText "A" compare equal whatever their id, cid or
     * secore, and two titles with null srcText are equal too. The instanceof check lets subclasses
     * match as well.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TitleData)) {
            return false;
        }
        String other = ((TitleData) o).srcText;
        return srcText == null ? other == null : srcText.equals(other);
    }

    /**
     * Built from srcText alone so that it agrees with equals, and 0 when srcText is null. Changing
     * srcText on a title already held in a hash set or used as a map key leaves it under the old
     * hash, so it is no longer found.
     */
    @Override
    public int hashCode() {
        return srcText == null ? 0 : srcText.hashCode();
    }

    /**
     * Lists only the identifying fields; the pinyin, people, area and showName fields are left
     * out.
     */
    @Override
    public String toString() {
        return "TitleData{id=" + id + ", mid=" + mid + ", srcText='" + srcText + "', textType='" + textType
                + "', cid='" + cid + "', secore=" + secore + ", timestamp='" + timestamp + "'}";
    }
}

/*
 * Round-trips a VODKind through Intent extras that are written to a Parcel and read back, and
 * checks that each field set on it, and equals, survive the trip.
 */
package com.models.vod.datas;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tiles and voice hand a kind or a movie to the VOD screen as intent extras. */
@RunWith(RobolectricTestRunner.class)
public class VodParcelTest {
    /**
     * Writes the whole Intent to a fresh Parcel, rewinds to position 0 before reading, and
     * rebuilds it through Intent.CREATOR. The extras class loader must be set before
     * getParcelableExtra unmarshals the bundle, or the app's Parcelable class may not be found.
     */
    private static <T extends android.os.Parcelable> T viaIntent(T value) {
        Intent intent = new Intent().putExtra("v", value);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        back.setExtrasClassLoader(VODKind.class.getClassLoader());
        parcel.recycle();
        return back.getParcelableExtra("v");
    }

    @Test
    public void kindKeepsItsFieldsThroughIntentExtras() {
        VODKind kind = new VODKind();
        kind.setId(7L);
        kind.setPid(2);
        kind.setKid(15);
        kind.setName("Movies");
        kind.setSort(3);
        VODKind back = viaIntent(kind);
        assertEquals(Long.valueOf(7L), back.getId());
        assertEquals(2, back.getPid());
        assertEquals(15, back.getKid());
        assertEquals("Movies", back.getName());
        assertEquals(3, back.getSort());
        assertEquals(kind, back);
    }
}

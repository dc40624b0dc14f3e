/*
 * Robolectric tests that load the game's tables with Util.setInfo before each test and check their
 * sizes and value types, then set stored stats through PrefDAO and check the rank and evolution
 * target Util derives from them. The tables are static, so every test reads what setUp loaded.
 */
package com.fenvilix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.app.myidol.db.PrefDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The game's data tables and the rules that read them. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		Util.setInfo(ctx);
	}

	@Test
	public void setInfoLoadsTablesWithCallersTypes() {
		// Two eggs, each entry's values of the types callers cast them to.
		assertEquals(2, Util.mEggsInfo.size());
		for (HashMap<String, Object> egg : Util.mEggsInfo) {
			assertTrue(egg.get("eName") instanceof String);
			assertTrue(egg.get("ePrice") instanceof Integer);
			assertTrue(egg.get("eLimit") instanceof Integer);
			assertTrue(egg.get("eKeisu") instanceof Float);
		}
		assertEquals(1000, Util.mEggsInfo.get(0).get("ePrice"));
		assertEquals(2880, Util.mEggsInfo.get(1).get("eLimit"));

		assertEquals(14, Util.mMonstersInfo.size());
		assertEquals(14, Util.mMonstersInfo2.size());
		for (int i = 0; i < 14; i++) {
			HashMap<String, Object> monster = Util.mMonstersInfo.get(i);
			assertTrue(monster.get("mName") instanceof String);
			for (String key : new String[] {"mEgg", "mIkusei", "mAttr", "mRare", "mMin", "mWari", "mScale", "mShuka"}) {
				assertTrue(key, monster.get(key) instanceof Integer);
			}
			// The first seven monsters belong to egg 1, the other seven to egg 2.
			assertEquals(i < 7 ? 1 : 2, monster.get("mEgg"));
			assertTrue((Integer) monster.get("mWari") != 0);
			assertTrue(Util.mMonstersInfo2.get(i).get("mDesc") instanceof String);
		}
		assertEquals("S", Util.mRankInfo.get(0).get("rRank"));
		assertEquals(2.0f, (Float) Util.mRankInfo.get(0).get("rKeisu"), 0);
	}

	private void setScore(int life, int power, int shitsuke) {
		PrefDAO.setLife(ctx, life);
		PrefDAO.setPower(ctx, power);
		PrefDAO.setShitsuke(ctx, shitsuke);
	}

	@Test
	public void getRankTakesBestRankReached() {
		// Worked bounds: life 700 with power 50 gives S but power 49 drops to A; life 150 gives C
		// and 149 gives D; zero stats with shitsuke -30 still give D.
		setScore(700, 50, 50);
		assertEquals("S", Util.getRank(ctx));
		setScore(700, 49, 50);
		assertEquals("A", Util.getRank(ctx));
		setScore(150, 0, 50);
		assertEquals("C", Util.getRank(ctx));
		setScore(149, 0, 50);
		assertEquals("D", Util.getRank(ctx));
		setScore(0, 0, -30);
		assertEquals("D", Util.getRank(ctx));
	}

	/**
	 * Stored values persist between calls, so all three are written each time.
	 */
	private int shinkaId(int monsterId, int run, int waza) {
		PrefDAO.setMonsterId(ctx, monsterId);
		PrefDAO.setTotalRun(ctx, run);
		PrefDAO.setTotalWaza(ctx, waza);
		return Util.getShinkaId(ctx);
	}

	@Test
	public void getShinkaIdFollowsTheEggsTree() {
		// In these cases the branch follows run against waza: run at least waza gives the first
		// target (3 and 3 go to 2, 0 and 0 from 8 go to 9), fewer runs than waza the second.
		assertEquals(2, shinkaId(1, 3, 3));
		assertEquals(3, shinkaId(1, 2, 3));
		assertEquals(4, shinkaId(2, 5, 1));
		assertEquals(5, shinkaId(2, 0, 1));
		assertEquals(6, shinkaId(3, 1, 0));
		assertEquals(7, shinkaId(3, 1, 4));
		assertEquals(9, shinkaId(8, 0, 0));
		assertEquals(14, shinkaId(10, 0, 2));
	}
}

package com.app.myidol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.app.myidol.db.PrefDAO;
import com.fenvilix.lib.Util;

/**
 * The home screen's name plate.
 */
public class PaintTextView extends TextView {

	public PaintTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the name of the idol being raised. */
	public void setName() {
		setText((String) Util.mMonstersInfo.get(PrefDAO.getMonsterId(getContext()) - 1).get("mName"));
	}
}

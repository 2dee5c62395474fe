/*
 * Each screen that extends it paints its support action bar in one colour read from the
 * application's shared settings.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

/** The app's screens: their action bar takes the theme's ActionBarBgColor. */
public abstract class BaseActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String color = ((ApplicationContext) getApplicationContext()).settings.theme.ActionBarBgColor;
		// Color.parseColor accepts forms such as #RRGGBB; a value it cannot parse throws here and
		// the screen fails to open.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
	}
}

package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

/** A plain screen, labelled in the manifest. */
public final class ForumSettingsActivity extends BaseActivity {
}

/*
 * Puts a newsId extra on the intent, taken from the chosen list entry, before super.onCreate runs.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zalnetia.weile.entity.MineChoicenessCollectEntity;

import java.util.List;

/**
 * 精选详情：打开 newsList 中第 position 条精选（按其 id 作为 newsId 打开资讯网页）。
 * 由收藏的精选列表打开（type 5）。
 */
public class ChoicenesDetailsActivity extends NewsHtml5Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Object list = intent.getSerializableExtra("newsList");
		int position = intent.getIntExtra("position", 0);
		// An explicit newsId wins. Otherwise the entry is used only when position is in range and
		// the entry is a MineChoicenessCollectEntity; in any other case the intent goes on without
		// a newsId.
		if (intent.getStringExtra("newsId") == null && list instanceof List && position >= 0
				&& position < ((List<?>) list).size()) {
			Object item = ((List<?>) list).get(position);
			if (item instanceof MineChoicenessCollectEntity) {
				intent.putExtra("newsId", ((MineChoicenessCollectEntity) item).getId());
			}
		}
		// This runs after the extra is written, so whatever the parent's onCreate reads from the
		// intent already includes it.
		super.onCreate(savedInstanceState);
	}
}

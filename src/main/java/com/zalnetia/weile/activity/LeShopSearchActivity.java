/*
 * Search entry page with a search bar, a search button and a grid of hot-search terms from
 * HotSearchAdapter. Tapping a term, or submitting a query that is not blank, opens
 * LeShopSearchResultActivity with the text as "keyWord".
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.HotSearchAdapter;
import com.zalnetia.weile.view.MyGridView;
import com.zalnetia.weile.view.SearchBarWidgetStyle2;

/**
 * 乐店搜索页
 */
public class LeShopSearchActivity extends BaseActivity implements View.OnClickListener {
    private SearchBarWidgetStyle2 searchBar;
    private ImageButton backButton;
    private MyGridView hotSearchGrid;
    private Button searchButton;

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        searchBar = (SearchBarWidgetStyle2) findViewById(R.id.et_search);
        searchButton = (Button) findViewById(R.id.btn_search);
        hotSearchGrid = (MyGridView) findViewById(R.id.gv_hotSearch);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        HotSearchAdapter adapter = new HotSearchAdapter(this);
        hotSearchGrid.setAdapter(adapter);
        hotSearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The term is read from the cell's tag. This relies on HotSearchAdapter setting a
                // HotSearchViewHolder as the tag of every cell view.
                String text = (String) ((HotSearchAdapter.HotSearchViewHolder) view.getTag()).tvName.getText();
                Intent intent = new Intent(LeShopSearchActivity.this, LeShopSearchResultActivity.class);
                intent.putExtra("keyWord", text);
                startActivity(intent);
            }
        });
    }

    /**
     * The back key only closes the page, while the back button also hides the keyboard first.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                hiddenKeyboard();
                finish();
                break;

            case R.id.btn_search:
                // The input is trimmed before the check, so a query that is only whitespace starts
                // nothing. If getInputContent returns null, trim throws before the null check is
                // reached.
                String keyWord = searchBar.getInputContent().trim();
                if (keyWord != null && !"".equalsIgnoreCase(keyWord)) {
                    Intent intent = new Intent(this, LeShopSearchResultActivity.class);
                    intent.putExtra("keyWord", keyWord);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_le_shop_search);

        initViews();
    }
}

/*
 * Shows news items in a vertical RecyclerView backed by a NewsAdapter. The back icon and
 * setBackPageClick both call onBackPressed, so they behave the same.
 */
package com.belnezo.spoz;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.base.BaseActivity;

public class DDDNewsActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        ButterKnife.bind(this);
        setPageName(pageName.DDDNewsActivity);
        initParam();
    }

    @Override
    protected void initParam(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        // The adapter receives only the activity context and no list from this screen.
        NewsAdapter adapter = new NewsAdapter(this);
        recycler.setAdapter(adapter);
    }

    @OnClick(R.id.back_iv)
    public void onViewClicked(View view) { onBackPressed(); }

    @Override
    public void setBackPageClick() {
        onBackPressed();
    }
}

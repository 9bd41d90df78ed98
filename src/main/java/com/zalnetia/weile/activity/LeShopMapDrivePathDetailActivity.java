/*
 * Shows a driving route that the caller passes as a parcelable DrivePath under "drivepath". The
 * screen has a header line with the total minutes and kilometres, and a list of DriveStep rows
 * from DrivePathAdapter, framed by a start row and an end row. onCreate must set driveSteps before
 * it calls initViews, because the adapter is built from that field.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.DrivePathAdapter;
import com.zalnetia.weile.utils.PriceUtil;

import java.util.List;

/**
 * 驾车路径规划详情的详情界面
 */
public class LeShopMapDrivePathDetailActivity extends BaseActivity {

    private ListView pathList;
    private TextView infoText;
    private List<DriveStep> driveSteps;

    private void initViews() {
        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                finish();
            }
        });

        pathList = (ListView) findViewById(R.id.lv_drivePathDetail);
        LayoutInflater inflater = getLayoutInflater();

        // The header and the footer inflate the same layout and differ only in the text of
        // tv_action.
        View headView = inflater.inflate(R.layout.head_le_shop_map_drive_path_detail, null);
        TextView action = (TextView) headView.findViewById(R.id.tv_action);
        action.setText("从起点出发");
        pathList.addHeaderView(headView);
        View footerView = inflater.inflate(R.layout.head_le_shop_map_drive_path_detail, null);
        TextView action2 = (TextView) footerView.findViewById(R.id.tv_action);
        action2.setText("到达终点");
        pathList.addFooterView(footerView);

        // driveSteps must already be assigned here; otherwise the adapter receives null.
        DrivePathAdapter drivePathAdapter = new DrivePathAdapter(this, driveSteps);
        pathList.setAdapter(drivePathAdapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_le_shop_map_drive_path_detail);

        Intent i = getIntent();
        DrivePath path = i.getParcelableExtra("drivepath");
        // The duration is in seconds, and the distance in metres is divided by 1000 to give
        // kilometres before rounding to one decimal place.
        long duration = path.getDuration();
        float distance = path.getDistance() / 1000;
        distance = PriceUtil.roundFloat(distance, 1);
        infoText = (TextView) findViewById(R.id.tv_info);
        // Integer division gives whole minutes, so 3599 s shows as 59.
        infoText.setText((duration / 60) + "分钟  (" + distance + "公里)");

        driveSteps = path.getSteps();
        initViews();
    }
}

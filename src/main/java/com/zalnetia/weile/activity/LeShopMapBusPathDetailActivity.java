/*
 * Shows the details of one public-transport route that the caller puts in the intent as a
 * parcelable BusPath under "buspath". The screen has a one-line summary of shortened line names, a
 * vertical list of walk and ride rows inflated into a container, and a footer with bus distance,
 * duration and walking distance. initViews binds the views first, then onCreate walks the route
 * steps in order and builds every row. The station-name and distance fields are shared by all loop
 * iterations and keep their last value from one step to the next.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.PriceUtil;

import java.util.List;

/**
 * 公交路径规划详情
 */
public class LeShopMapBusPathDetailActivity extends BaseActivity {

    private TextView busPathText;
    private TextView infoText;
    private LinearLayout busPathContainer;
    /**
     * These are fields rather than locals, so a value set in one step stays visible to later steps
     * until it is overwritten.
     */
    private float walkDistance;
    private String departureStationName;
    private String arrivalStationName;

    private void initViews() {
        busPathText = (TextView) findViewById(R.id.tv_busPath);
        infoText = (TextView) findViewById(R.id.tv_info);
        busPathContainer = (LinearLayout) findViewById(R.id.lin_busPath);

        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Keeps the text up to and including the first "路" character, and returns names without it
     * unchanged. For example, "10路(东站-西站)" has "路" at index 2, so substring(0, 3) gives "10路". A
     * null name throws a NullPointerException.
     */
    private static String shortLineName(String name) {
        int idx = name.indexOf("路");
        return idx >= 0 ? name.substring(0, idx + 1) : name;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_le_shop_map_bus_path_detail);

        initViews();

        LayoutInflater mInflater = getLayoutInflater();
        Intent i = getIntent();
        // The caller must supply this extra. If it is missing, path is null and getSteps throws.
        BusPath path = i.getParcelableExtra("buspath");
        List<BusStep> steps = path.getSteps();
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < steps.size(); j++) {
            BusStep step = steps.get(j);
            // The summary adds an arrow after every ride step below index size-2, adds the step at
            // index size-2 with no arrow, and never adds the last step. With three steps (ride A,
            // ride B, walk): j=0 gives "A->", j=1 gives "B", and j=2 adds nothing, so the text
            // reads "A->B".
            if (step.getBusLine() != null && j < steps.size() - 2)
                sb.append(shortLineName(step.getBusLine().getBusLineName()) + "->");
            else if (step.getBusLine() != null && j < steps.size() - 1)
                sb.append(shortLineName(step.getBusLine().getBusLineName()));

            RouteBusWalkItem walk = step.getWalk();
            RouteBusLineItem bus = step.getBusLine();
            // A step with both a walk and a ride yields up to two rows. The walk row leads to the
            // departure station and appears only for a positive distance; the ride row is always
            // added.
            if (walk != null && bus != null) {
                BusStationItem departs = bus.getDepartureBusStation();
                if (departs != null) {
                    departureStationName = departs.getBusStationName();
                    LogUitl.LogI("weile", "==出发站===" + departureStationName);
                }
                BusStationItem arrive = bus.getArrivalBusStation();
                if (arrive != null) {
                    arrivalStationName = arrive.getBusStationName();
                    LogUitl.LogI("weile", "==到达站===" + arrivalStationName);
                }

                // walkDistance is a float, so the text shows a decimal, e.g. 350 metres prints as
                // "步行350.0米".
                walkDistance = walk.getDistance();
                if (walkDistance > 0) {
                    View busPathItem = mInflater.inflate(R.layout.view_le_shop_map_route_walk, null);
                    TextView busInfo = (TextView) busPathItem.findViewById(R.id.tv_walkInfo);
                    busInfo.setText("步行" + walkDistance + "米,到达 " + departureStationName
                            + "站");
                    busPathContainer.addView(busPathItem);
                }
                View busPathItem = mInflater.inflate(R.layout.view_le_shop_map_route_bus, null);
                TextView busInfo = (TextView) busPathItem.findViewById(R.id.tv_busInfo);
                busInfo.setText("乘坐" + bus.getBusLineName() + ",经过"
                        + bus.getPassStationNum() + "站到达" + arrivalStationName
                        + "站");
                busPathContainer.addView(busPathItem);
            } else if (walk != null && bus == null) {
                walkDistance = walk.getDistance();
                if (walkDistance > 0) {
                    View busPathItem = mInflater.inflate(R.layout.view_le_shop_map_route_walk, null);
                    TextView busInfo = (TextView) busPathItem.findViewById(R.id.tv_walkInfo);
                    busInfo.setText("步行" + walkDistance + "米");
                    busPathContainer.addView(busPathItem);
                }
            } else if (walk == null && bus != null) {
                BusStationItem arrive = bus.getArrivalBusStation();
                if (arrive != null) {
                    arrivalStationName = arrive.getBusStationName();
                    View busPathItem = mInflater.inflate(R.layout.view_le_shop_map_route_bus, null);
                    TextView busInfo = (TextView) busPathItem.findViewById(R.id.tv_busInfo);
                    busInfo.setText("乘坐" + bus.getBusLineName() + ",经过"
                            + bus.getPassStationNum()
                            + "站到达 " + arrivalStationName + "站");
                    busPathContainer.addView(busPathItem);
                    LogUitl.LogD("weile", "==到达站===" + arrivalStationName);
                }
            }
        }

        busPathText.setText(sb.toString());

        // The duration is in seconds and integer division truncates it to whole minutes: 1530 s
        // gives 25. The bus distance in metres is divided by 1000 to get kilometres, which are
        // then passed to PriceUtil.roundFloat with 1 as its second argument.
        long duration = path.getDuration() / 60;
        float busDis = path.getBusDistance() / 1000;
        busDis = PriceUtil.roundFloat(busDis, 1);
        infoText.setText(busDis + "公里 " + "大约" + duration + "分钟 " + "步行"
                + path.getWalkDistance() + "米");

    }

}

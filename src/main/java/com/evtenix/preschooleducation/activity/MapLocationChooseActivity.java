/*
 * Lets the user pick a location on an AMap map and posts it to the server. A one-shot device fix
 * moves the camera, and each finished camera move not flagged by skipNextCameraReset
 * reverse-geocodes the centre. That builds a synthetic first row and then runs a nearby POI
 * search, whose results refill the list. A keyword search instead fills the list with matches and
 * moves the camera to the first one with the flag set, so that move does not restart the chain.
 * The adapter records the coordinates and address of the selected row as it binds it, and the
 * confirm button sends those.
 */
package com.evtenix.preschooleducation.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.net.NetCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapLocationChooseActivity extends BaseActivity implements LocationSource,  AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    private MapView mapView;
    private TextView searchButton;
    private AppCompatEditText searchInput;
    private ListView poiListView;
    private AMap aMap;
    /**
     * Backing list shared with PoiAdapter; outside keyword mode, index 0 holds the
     * reverse-geocoded row and the POI results follow it.
     */
    private ArrayList<PoiItem> poiList = new ArrayList<>();

    private PoiAdapter poiAdapter;
    private AppCompatButton confirmButton;

    /**
     * Row whose pick icon is shown and whose data becomes selectedLatLng and selectedAddress; it
     * is reset to 0 whenever the list is refilled.
     */
    private int selectedIndex = 0;

    private String[] districtNames = {"住宅区", "学校", "楼宇", "商场"};

    private GeocodeSearch geocodeSearch;
    private PoiSearch poiSearch;

    /**
     * Centre of the latest fix or finished camera move; it is both the reverse-geocoding point and
     * the centre of nearby searches.
     */
    private LatLonPoint currentPoint;
    private ProgressDialog progressDialog;
    /**
     * Synthetic first row built from the last reverse-geocode answer; it is put ahead of the POI
     * results only outside keyword mode.
     */
    private PoiItem regeoPoiItem;
    private int pageNum = 0;
    /**
     * Last query sent; onPoiSearched drops any result whose query does not equal it, so a late
     * answer to an older search cannot overwrite the list.
     */
    private PoiSearch.Query poiQuery;
    private List<PoiItem> poiItems;
    /**
     * True after the search button, false after a fix or an unflagged camera move; it decides
     * whether the list starts with the synthetic row and whether the camera follows the first
     * result.
     */
    private boolean keywordSearchMode;

    public MapLocationChooseActivity() {
        String district = districtNames[0];
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before the cast; 125 dp at density
     * 3.0 gives 375.5, cast to 375.
     */
    private static int dpToPx(Context context, float f) {
        return (int) (f * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Both are written by PoiAdapter.convert when it binds the selected row, so they stay null
     * until a list has been shown; the confirm button refuses to submit while selectedLatLng is
     * null.
     */
    private LatLng selectedLatLng;
    private String selectedAddress;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_location_choose_activity);
        String latitude = getIntent().getStringExtra("latitude");
        String longitude = getIntent().getStringExtra("longitude");
        // 解析结果未被使用
        if (!TextUtils.isEmpty(latitude)) {
            Double.parseDouble(latitude);
        }
        if (!TextUtils.isEmpty(longitude)) {
            Double.parseDouble(longitude);
        }

        setupTitle();
        initViews();

        // 初始化地图
        mapView.onCreate(savedInstanceState);
        // Called after mapView.onCreate, which the map view needs before getMap and the listener
        // setup.
        setupMapListeners();
    }

    /**
     * 设置标题
     */
    private void setupTitle() {
        getHeadBar().setTitleText("位置导航");
    }

    /**
     * 设置地图监听器
     */
    private void setupMapListeners() {
        // initMapSettings runs only on the first fetch of the map; enabling the my-location layer
        // there makes the map call activate, which starts the location fix.
        if (aMap == null) {
            aMap = mapView.getMap();
            initMapSettings();
        }

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // currentPoint is updated on every finished move, flagged or not, so a later empty
                // search is centred on the new position.
                currentPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                // Moves started by code that set skipNextCameraReset (tapping a row or following a
                // keyword result) keep the current list and search text; only other moves clear
                // the input and rebuild the list around the new centre.
                if (!skipNextCameraReset) {
                    // 相机停止移动后的回调
                    searchInput.setText("");
                    keywordSearchMode = false;
                    reverseGeocode();
                    animateCenterMarker();
                }
                // The flag covers exactly one finished move and is cleared whether or not it was
                // set.
                skipNextCameraReset = false;
            }
        });

        // Once the map has loaded, a marker is pinned to the screen centre by pixels, so it stays
        // in the middle while the map pans under it.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // 地图加载完成后的处理
                addCenterMarker(null);
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        mapView = findViewById(R.id.map_view);
        searchInput = findViewById(R.id.search_input);
        searchButton = findViewById(R.id.search_button);
        poiListView = findViewById(R.id.poi_list);
        confirmButton = findViewById(R.id.confirm_button);

        poiAdapter = new PoiAdapter(this, poiList, R.layout.item_poi);
        poiListView.setAdapter(poiAdapter);
        progressDialog = new ProgressDialog(this);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedLatLng is set only once a selected row has been bound, so confirming
                // before the first list arrives shows a retry message instead of posting.
                if(selectedLatLng == null){
                    ToastUtil.showToast("暂未获取到当前位置,请重试");
                    return;
                }
                submitLocation();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DensityUtil.hideKeyboard(searchInput, MapLocationChooseActivity.this);
                keywordSearchMode = true;
                searchPoi();
            }
        });
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the row that is already selected does nothing.
                if (i != selectedIndex) {
                    // 设置新选中的位置
                    PoiItem poiItem = poiList.get(i);
                    LatLng latlng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
                    // Set before the move so the camera-finish callback keeps this list and
                    // selection instead of reverse-geocoding the new centre and resetting to row
                    // 0.
                    skipNextCameraReset = true;
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
                    // The notifyDataSetChanged that follows rebinds the rows, and binding the new
                    // selected row is what updates selectedLatLng and selectedAddress.
                    setSelectedIndex(i);
                    // 通知Adapter数据变化
                    poiAdapter.notifyDataSetChanged();
                }
            }
        });
        // Reverse-geocode answers are delivered to onRegeocodeSearched on this activity.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * 提交位置到服务器
     */
    private void submitLocation() {
        Map<String, Object> paramsMap = new HashMap<>();
        // Sends the coordinates and address taken from the selected row.
        paramsMap.put("longitude", selectedLatLng.longitude);
        paramsMap.put("latitude", selectedLatLng.latitude);
        paramsMap.put("address", selectedAddress);
        // onRequestStart shows the loading dialog and onRequestDone closes it; handleData sets
        // RESULT_OK for the caller and closes the screen.
        HttpUtil.postMap("/api.php/exhibit", paramsMap, new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String jsonStr) {
                setResult(RESULT_OK);
                ToastUtil.showToast("保存成功");
                finishCurrent();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });
    }

    /**
     * 初始化地图设置
     */
    private void initMapSettings() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Makes this activity the location source, so the my-location layer calls activate and
        // deactivate and receives fixes through mListener.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(com.amap.api.maps.AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式
    }

    /**
     * 更新POI列表
     *
     * @param poiItems POI列表
     */
    private void updatePoiList(List<PoiItem> poiItems) {
        // 更新POI列表并刷新列表视图
        poiList.clear();
        // Each refill selects the first row: the synthetic address row outside keyword mode, the
        // first match in keyword mode.
        setSelectedIndex(0);

        if (!keywordSearchMode) {
            poiList.add(regeoPoiItem);
        }
        poiList.addAll(poiItems);
        // In keyword mode row 0 is the first match, and onPoiSearched calls this only with a
        // non-empty list, so get(0) has an element; the camera jumps there at zoom 16 with the
        // skip flag set, so the matches stay listed.
        if (keywordSearchMode) {
            // 定位地图到第一个位置
            PoiItem poiItem = poiList.get(0);
            LatLng latlng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
            skipNextCameraReset = true;
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
        }
        poiAdapter.notifyDataSetChanged();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void searchPoi() {
        String searchQuery = searchInput.getText().toString().trim();
        // Each search asks only for page 0, with up to 100 results.
        pageNum = 0;
        poiQuery = new PoiSearch.Query(searchQuery, "", "");
        poiQuery.setCityLimit(false);
        poiQuery.setPageSize(100);
        poiQuery.setPageNum(pageNum);
        AppLogger.debug("searchLatlonPoint==" + JsonUtils.toJsonString(currentPoint));
        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        // An empty query becomes a nearby search within 3000 m of currentPoint; a keyword query
        // gets no bound and, with the city limit off, is not confined to one city.
        if (currentPoint != null && TextUtils.isEmpty(searchQuery)) {
            poiSearch.setBound(new PoiSearch.SearchBound(currentPoint, 3000, true));//设置周边搜索的中心点以及半径
        }
        poiSearch.searchPOIAsyn();
    }

    public void reverseGeocode() {
        showProgress();
        if (currentPoint != null) {
            // Reverse-geocodes the centre within a 200 m radius using AMap coordinates; the answer
            // arrives in onRegeocodeSearched, which dismisses the progress dialog.
            RegeocodeQuery query = new RegeocodeQuery(currentPoint, 200, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void showProgress() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在加载...");
        progressDialog.show();
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The client is built once per activation; deactivate destroys it and nulls the field, so
        // a later activate builds a new one.
        mListener = onLocationChangedListener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            // Configured for a single fix (setOnceLocation) in high-accuracy mode; that fix
            // arrives in onLocationChanged.
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setOnceLocation(true);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Drops the map's listener and stops and destroys the client; onPause calls this so no fix
        // is requested while the screen is hidden.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        deactivate();
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                // A result whose query differs from the last one sent is ignored.
                if (poiResult.getQuery().equals(poiQuery)) {// 是否是同一条
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    AppLogger.debug("poiItems==" + JsonUtils.toJsonString(poiItems));
                    if (poiItems != null && poiItems.size() > 0) {
                        updatePoiList(poiItems);
                    } else {
                        AppLogger.debug("poiResult.getSearchSuggestionKeywords()==" + JsonUtils.toJsonString(poiResult.getSearchSuggestionKeywords()));
                        // With no matches, the first suggested keyword replaces the input and the
                        // search reruns with it, leaving keywordSearchMode unchanged; with no
                        // suggestions either, a toast reports no results.
                        if (poiResult.getSearchSuggestionKeywords() != null && poiResult.getSearchSuggestionKeywords().size() > 0) {
                            searchInput.setText(poiResult.getSearchSuggestionKeywords().get(0));
                            searchPoi();
                        } else {
                            Toast.makeText(MapLocationChooseActivity.this, "无搜索结果", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                Toast.makeText(MapLocationChooseActivity.this, "无搜索结果", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;


    /**
     * 地理编码和逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // The progress dialog from reverseGeocode is dismissed before the result code is checked,
        // so it also closes on failure.
        dismissProgress();
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                // The address is built as province + city + district + township. It is the title of
                // the synthetic row, whose snippet stays empty so the address is used once. Its id
                // "regeo" is what the adapter uses to hide the address line.
                String cityName = regeocodeResult.getRegeocodeAddress().getProvince() + regeocodeResult.getRegeocodeAddress().getCity() + regeocodeResult.getRegeocodeAddress().getDistrict() + regeocodeResult.getRegeocodeAddress().getTownship();
                // The synthetic row takes currentPoint at the time the answer arrives; searchPoi
                // then runs with the input the camera callback cleared, giving a nearby search
                // around that centre.
                regeoPoiItem = new PoiItem("regeo", currentPoint, cityName, "");
                searchPoi();
            }
        } else {
            // A failure code is shown raw and the list is left as it was.
            Toast.makeText(this, "error code is " + rCode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }


    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only a fix with error code 0 moves the camera; other fixes are logged with their code
        // and text.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                // Handing the fix to the map listener draws the my-location dot; the camera move
                // that follows ends in onCameraChangeFinish, which starts reverse geocoding
                // because this path does not set the skip flag.
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                LatLng latlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                currentPoint = new LatLonPoint(latlng.latitude, latlng.longitude);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
                // Clears the input and leaves keyword mode so the next list is the nearby one.
                searchInput.setText("");
                keywordSearchMode = false;
                AppLogger.debug("onLocationChanged==" + latlng.latitude + "," + latlng.longitude);
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * Marker pinned by screen pixels to the map centre; created when the map loads and animated
     * after each unflagged camera move.
     */
    private Marker screenMarker;
    /**
     * Set by code that moves the camera itself, then read and cleared by onCameraChangeFinish.
     */
    private boolean skipNextCameraReset;

    /**
     * 在地图中心添加标记
     */
    private void addCenterMarker(LatLng latlng) {
        // 获取当前地图中心点的经纬度
        LatLng centerLatLng = aMap.getCameraPosition().target;
        // 将经纬度转换为屏幕坐标
        Projection projection = aMap.getProjection();
        // Placed by pixel position rather than by lat/lng, which keeps the marker at the same
        // screen point while the map moves.
        Point centerPoint = projection.toScreenLocation(centerLatLng);
        screenMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker)));
        screenMarker.setPositionByPixels(centerPoint.x, centerPoint.y);
        screenMarker.setZIndex(1);
    }

    /**
     * 让地图中心的标记产生跳一下的效果
     */
    private void animateCenterMarker() {
        if (screenMarker != null) {
            // 获取当前屏幕坐标
            LatLng latLng = screenMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            // The jump target is 125 dp above the marker on screen, converted back to a lat/lng
            // because TranslateAnimation takes a map position.
            point.y -= dpToPx(this, 125);

            // 将新的屏幕坐标转换为经纬度
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            Animation animation = new TranslateAnimation(target);
            //定义动画插补器
            Interpolator interpolator = new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟跳一下默认效果
                    if (input <= 0.5) {
                        // Rises from 0 at input 0 to 0.5 at input 0.5 (0.375 at 0.25), so the
                        // marker climbs half of the 125 dp, then the square-root branch brings it
                        // back to 0 at input 1 (about 0.067 at 0.75).
                        return (float) (0.5 - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5 - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            };
            animation.setInterpolator(interpolator);
            //动画执行时间
            animation.setDuration(600L);
            //将动画设置给marker对象
            screenMarker.setAnimation(animation);
            //开始动画
            screenMarker.startAnimation();
        } else {
            Log.e("ama", "screenMarker is null");
        }
    }

    /**
     * Binds each PoiItem to a row with title, address line and a pick icon shown only on
     * selectedIndex; binding the selected row also writes selectedLatLng and selectedAddress.
     */
    private class PoiAdapter extends CommonAdapter<PoiItem> {
        public PoiAdapter(Context context, List<PoiItem> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, PoiItem poiItem, int position) {
            // 绑定数据到列表视图中的TextView
            TextView tvTitle = (TextView) holder.findView(R.id.tv_title);
            TextView tvAddress = (TextView) holder.findView(R.id.tv_address);
            ImageView imgPick = (ImageView) holder.findView(R.id.image_pick_state);
            tvTitle.setText(poiItem.getTitle());
            tvAddress.setText(poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
            imgPick.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
            tvAddress.setVisibility(position == 0 && poiItem.getPoiId().equals("regeo") ? View.GONE : View.VISIBLE);
            if (position == selectedIndex) {
                // These activity fields follow whichever row is bound as selected, which happens
                // when the list redraws after notifyDataSetChanged.
                selectedLatLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
                // Null city and district names become empty strings before the snippet and title
                // are appended; for the synthetic row the snippet is empty, so the
                // province-to-township title makes up the address text.
                selectedAddress =
                        (poiItem.getCityName() == null ? "" : poiItem.getCityName()) +
                                (poiItem.getAdName() != null ? poiItem.getAdName() : "") +
                                poiItem.getSnippet() +
                                poiItem.getTitle();
            }
        }
    }
}

/*
 * Lists the user's homes in pinned order and opens HomeInfoActivity for a tapped row. On each
 * resume it requests the region of every home whose region is not yet in the adapter and not
 * already being fetched. When the region data returns, the fragment adds it to the adapter and
 * then asks for that region's status. onRegionFinalChanged marks the matching adapter regions as
 * final or not, and the adapter redraws. The adapter and this fragment share the same homes list,
 * so sorting it in place reorders the rows.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ArrayUtils;
import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.widget.NoScrollListView;
import com.calvetor.model.Home;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import adapter.RegionListAdapter;

import presenter.HomeListPresenter;

import y4.CountryCodeProvider;

public class HomeListFragment extends Fragment {
    private HomeListPresenter presenter;
    private List<Home> homes;
    private RegionListAdapter adapter;
    private NoScrollListView listView;
    private List<String> pendingRegionIds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_home_list, container, false);
        presenter = new HomeListPresenter(this);
        homes = new ArrayList<>();
        // The list is a copy, so sorting reorders only this list. The Home objects are the same
        // ones the user holds, so pin values changed elsewhere show up at the next sort.
        homes.addAll(MainApplication.getInstance().getUser().getHomeList());
        sortHomes();
        listView = root.findViewById(R.id.lvHome);
        adapter = new RegionListAdapter(getActivity(), homes);
        pendingRegionIds = new ArrayList<>();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HomeInfoActivity.class);
                // The row id, cast to int, is passed as the home id that HomeInfoActivity looks
                // up.
                intent.putExtra("homeId", (int)id);
                startActivity(intent);
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (homes!=null){
        for (Home home : homes){
                // 为既未加载、也未在请求中的地区发起查询
                if (adapter!=null){
                    boolean isLoaded = false;
                    boolean isPending = false;
                    for (Region region : adapter.getRegions()){
                        if (region.getId().equals(home.getRegion_id())){
                            isLoaded = true;
                            break;
                        }
                    }
                    // pendingRegionIds stops a second request when several homes share a region,
                    // or when the screen resumes before a reply arrives. onRegionsLoaded removes
                    // the id again.
                    if (pendingRegionIds!=null){
                        for (String id : pendingRegionIds){
                            if (id!=null&&id.equals(home.getRegion_id())){
                                isPending = true;
                                break;
                            }
                        }
                    }
                    if (!isLoaded&&!isPending) {
                        if (pendingRegionIds!=null){
                            pendingRegionIds.add(home.getRegion_id());
                        }
                        presenter.queryRegion(MainApplication.getInstance().getUser().getId(), CountryCodeProvider.getCountryCode(), home.getRegion_id());
                    }
                }
            }
            // The list is sorted again on every resume so that pin changes on the shared Home
            // objects take effect.
            sortHomes();
        }
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshAdapter(){
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the entry whose id equals regionId is added, and only once. A non-null result always
     * triggers the status query, even without a match. A null result (a failed query) does
     * neither. Either way the id is no longer pending, so the next resume asks again.
     */
    public void onRegionsLoaded(String regionId, List<Region> result) {
        if (pendingRegionIds!=null){
            pendingRegionIds.remove(regionId);
        }
        if (result!=null) {
            for (Region region : result){
                if (region.getId().equals(regionId)){
                    if (adapter!=null) {
                        boolean isFound = false;
                        for (Region e : adapter.getRegions()){
                            if (e.getId().equals(regionId)){
                                isFound = true;
                                break;
                            }
                        }
                        if (!isFound){
                            adapter.getRegions().add(region);
                        }
                        // The redraw happens only for a result entry whose id matches regionId,
                        // even when that region was already present.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            presenter.queryRegionStatus(MainApplication.getInstance().getUser().getId(), CountryCodeProvider.getCountryCode(), regionId);
        }
    }

    public void onCodeReceived(int errorCode, boolean isClient) {
    }

    /**
     * A non-empty finalResult marks the matching regions as not final. A null or empty result
     * marks them as final.
     */
    public void onRegionFinalChanged(String regionId, List<Region> finalResult){
        if (finalResult!=null&&finalResult.size()!=0){
            for (Region region : adapter.getRegions()){
                if (region.getId().equals(regionId)){
                    region.setFinalRegion(false);
                }
            }
        }else {
            for (Region region : adapter.getRegions()){
                if (region.getId().equals(regionId)){
                    region.setFinalRegion(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onStatusReceived(int code, boolean isClient){
    }

    // 置顶值大的在前；置顶值相同时按网关 ID 升序；均未置顶则视为相等
    private void sortHomes(){
        // A home without a gateway counts as not pinned.
        Home[] homeArray = new Home[homes.size()];
        homes.toArray(homeArray);
        // Examples: pins 2 and 1 return -1, so the home pinned 2 comes first. Pins 1 and 1 with
        // gateway ids 5 and 3 return 1, so gateway 3 comes first.
        ArrayUtils.sort(homeArray, new Comparator<Home>() {
            @Override
            public int compare(Home o1, Home o2) {
                int topping1 = o1.getGateway()==null ? 0 : o1.getGateway().getIs_topping();
                int topping2 = o2.getGateway()==null ? 0 : o2.getGateway().getIs_topping();
                if (topping1==0&&topping2==0){
                    return 0;
                }else if (topping1>=topping2){
                    if (topping1==topping2){
                        if (o1.getGateway().getGateway_id()>o2.getGateway().getGateway_id()){
                            return 1;
                        }else {
                            return -1;
                        }
                    }else {
                        return -1;
                    }
                }else {
                    return 1;
                }
            }
        });
        // The same list object is refilled rather than replaced, so the adapter, which holds this
        // list, sees the new order.
        homes.clear();
        homes.addAll(Arrays.asList(homeArray));
    }

}

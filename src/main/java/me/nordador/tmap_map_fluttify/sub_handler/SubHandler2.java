/*
 * Builds the table that answers bulk field reads from Dart for map and location-search objects:
 * each key names a class and a field, and each value is a lambda that takes a list of argument
 * maps and replies with a list of values. For each request, the lambda walks the maps in order,
 * casts the object stored under "__this__", reads one public field or one static constant, and
 * appends it, so reply index i matches request index i. The reply is sent once through
 * result.success after the whole list has been read, and an exception on any entry ends the lambda
 * before that call. Handlers share no state, and getSubHandler builds a new map on every call.
 */
package me.nordador.tmap_map_fluttify.sub_handler;

import com.tencent.lbssearch.object.result.BicyclingResultObject;
import com.tencent.lbssearch.object.result.DistrictResultObject;
import com.tencent.lbssearch.object.result.DrivingResultObject;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.StreetViewResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.tencent.lbssearch.object.result.TransitResultObject;
import com.tencent.lbssearch.object.result.WalkingResultObject;
import com.tencent.map.lib.models.AnnocationText;
import com.tencent.map.lib.models.AnnocationTextResult;
import com.tencent.map.lib.models.CircleInfo;
import com.tencent.map.lib.models.CityTrafficInfo;
import com.tencent.map.lib.models.MaskLayer;
import com.tencent.map.lib.models.Polygon2D;
import com.tencent.map.sdk.utilities.heatmap.Gradient;
import com.tencent.map.sdk.utilities.heatmap.HeatMapTileProvider;
import com.tencent.map.tools.net.NetResponse;
import com.tencent.map.tools.net.exception.NetErrorException;
import com.tencent.tencentmap.mapsdk.maps.BuildConfig;
import com.tencent.tencentmap.mapsdk.maps.MapParamConstants;
import com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.EmergeAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.GeometryConstants;
import com.tencent.tencentmap.mapsdk.maps.model.IndoorMapPoi;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.MapPoi;
import com.tencent.tencentmap.mapsdk.maps.model.MapRouteSection;
import com.tencent.tencentmap.mapsdk.maps.model.MapRouteSectionWithName;
import com.tencent.tencentmap.mapsdk.maps.model.OverlayLevel;
import com.tencent.tencentmap.mapsdk.maps.model.RotateAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.Tile;
import com.tencent.tencentmap.mapsdk.maps.model.TranslateAnimation;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nordador.tmap_map_fluttify.TmapMapFluttifyPlugin;

/**
 * Has no fields or instances of its own; getSubHandler is its one method, and none of the lambdas
 * it registers capture anything from the call that builds them, reading only their own args,
 * result and static constants.
 */
public class SubHandler2 {
    // Batch field getters: each handler reads one field from the "__this__" object of every argument map.
    public static Map<String, TmapMapFluttifyPlugin.Handler> getSubHandler(BinaryMessenger messenger) {
        // The map is an anonymous HashMap subclass whose instance initializer runs every put
        // before the constructor returns, so the caller gets it fully filled. Keys are matched as
        // exact strings: a request must spell the class path, the "::" separator and the
        // "get_..._batch" suffix as written here, or it finds no entry. A repeated key would let
        // the later put replace the earlier lambda; the keys below are all distinct, since classes
        // that share a field name differ in the class part.
        return new HashMap<String, TmapMapFluttifyPlugin.Handler>() {
            {
                // Reply order mirrors request order: the i-th string comes from the i-th map. With
                // maps holding POIs whose name fields are "A" and "B", the reply is ["A", "B"]; a
                // POI whose name is null adds null at its slot rather than shortening the list.
                put("com.tencent.tencentmap.mapsdk.maps.model.MapPoi::get_name_batch", (args, result) -> {
                    // _res collects one element per request entry and is handed to success only
                    // after the loop, so a failure on any entry means no partial list is sent from
                    // this lambda.
                    List<String> _res = new ArrayList<>();
                    // args arrives untyped and is cast to a raw List<Map> on each loop test and
                    // each get. A null args passes the cast and then throws NullPointerException
                    // at size(), a non-list throws ClassCastException, and an empty list skips the
                    // loop and replies with an empty list.
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        // The element is checked only as a Map at run time; treating it as
                        // Map<String, Object> is unchecked. An element that is not a map therefore
                        // throws ClassCastException here, before any field is read.
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        // A map with no "__this__" entry and a map with an explicit null both give
                        // null here under the usual Map contract, and the cast lets null through,
                        // so the failure for such an entry comes on the field read that follows.
                        MapPoi __this__ = (MapPoi) _params.get("__this__");
                        // Reading name through a null reference throws NullPointerException and
                        // leaves the lambda without a reply. Otherwise the field's reference is
                        // appended as it is, so the reply holds the POI's own String object.
                        _res.add(__this__.name);
                    }
                    // Reached only when every entry was read without an exception; success gets
                    // the full list once, and nothing in the lambda reports an error itself, so
                    // exceptions go to whatever invoked the handler.
                    result.success(_res);
                });
                // The list is typed List<Object>, so whatever object position holds is placed in
                // the reply unchanged, with no conversion here. Two POIs give a two-element list
                // of their position objects, and a POI whose position is null keeps a null at its
                // index.
                put("com.tencent.tencentmap.mapsdk.maps.model.MapPoi::get_position_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MapPoi __this__ = (MapPoi) _params.get("__this__");
                        _res.add(__this__.position);
                    }
                    result.success(_res);
                });
                // Every entry gets the constant HUE_RED, 0.0F. __this__ is never dereferenced,
                // so a null entry is accepted. The HUE constants read in this file
                // are RED 0, ORANGE 30, YELLOW 60, GREEN 120, CYAN 180, AZURE 210, BLUE 240,
                // VIOLET 270, MAGENTA 300 and ROSE 330.
                put("com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory::get_HUE_RED_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BitmapDescriptorFactory __this__ = (BitmapDescriptorFactory) _params.get("__this__");
                        _res.add(BitmapDescriptorFactory.HUE_RED);
                    }
                    result.success(_res);
                });
                // Every entry gets HUE_ORANGE, 30.0F. __this__ is still cast, so null passes, but
                // an object of another class throws ClassCastException even though its value is
                // never used.
                put("com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory::get_HUE_ORANGE_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BitmapDescriptorFactory __this__ = (BitmapDescriptorFactory) _params.get("__this__");
                        _res.add(BitmapDescriptorFactory.HUE_ORANGE);
                    }
                    result.success(_res);
                });
                // Every entry gets HUE_YELLOW, 60.0F. Only the length of the request shapes the
                // reply: two maps give [60.0, 60.0].
                put("com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory::get_HUE_YELLOW_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BitmapDescriptorFactory __this__ = (BitmapDescriptorFactory) _params.get("__this__");
                        _res.add(BitmapDescriptorFactory.HUE_YELLOW);
                    }
                    result.success(_res);
                });
                // Every entry gets HUE_GREEN, 120.0F, which is 60 above YELLOW rather than 30. No
                // field is read at run time: the compiler puts the constant's value here.
                put("com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory::get_HUE_GREEN_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BitmapDescriptorFactory __this__ = (BitmapDescriptorFactory) _params.get("__this__");
                        _res.add(BitmapDescriptorFactory.HUE_GREEN);
                    }
                    result.success(_res);
                });
                // Every entry gets HUE_CYAN, 180.0F. The entry object matters only through its
                // cast check.
                put("com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory::get_HUE_CYAN_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BitmapDescriptorFactory __this__ = (BitmapDescriptorFactory) _params.get("__this__");
                        _res.add(BitmapDescriptorFactory.HUE_CYAN);
                    }
                    result.success(_res);
                });
                // Every entry gets HUE_AZURE, 210.0F. Null "__this__" values are accepted here
                // because nothing is dereferenced.
                put("com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory::get_HUE_AZURE_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BitmapDescriptorFactory __this__ = (BitmapDescriptorFactory) _params.get("__this__");
                        _res.add(BitmapDescriptorFactory.HUE_AZURE);
                    }
                    result.success(_res);
                });
                // Every entry gets HUE_BLUE, 240.0F, the constant of BitmapDescriptorFactory
                // itself, not a field of the entry.
                put("com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory::get_HUE_BLUE_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BitmapDescriptorFactory __this__ = (BitmapDescriptorFactory) _params.get("__this__");
                        _res.add(BitmapDescriptorFactory.HUE_BLUE);
                    }
                    result.success(_res);
                });
                // Every entry gets HUE_VIOLET, 270.0F. The constant is a float, so it boxes to
                // Float as the List<Float> needs.
                put("com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory::get_HUE_VIOLET_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BitmapDescriptorFactory __this__ = (BitmapDescriptorFactory) _params.get("__this__");
                        _res.add(BitmapDescriptorFactory.HUE_VIOLET);
                    }
                    result.success(_res);
                });
                // Every entry gets HUE_MAGENTA, 300.0F. success is still called once with the whole
                // list, including when that list is empty.
                put("com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory::get_HUE_MAGENTA_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BitmapDescriptorFactory __this__ = (BitmapDescriptorFactory) _params.get("__this__");
                        _res.add(BitmapDescriptorFactory.HUE_MAGENTA);
                    }
                    result.success(_res);
                });
                // Every entry gets HUE_ROSE, 330.0F, the highest HUE value in this file.
                put("com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory::get_HUE_ROSE_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BitmapDescriptorFactory __this__ = (BitmapDescriptorFactory) _params.get("__this__");
                        _res.add(BitmapDescriptorFactory.HUE_ROSE);
                    }
                    result.success(_res);
                });
                // Each element is the animation's mFromDegree as a Float. For two animations whose
                // fields hold 0 and 90 the reply is [0.0, 90.0]. Start and end degrees come from
                // separate requests, so their lists line up by index only if both requests send
                // the same maps in the same order.
                put("com.tencent.tencentmap.mapsdk.maps.model.RotateAnimation::get_mFromDegree_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        RotateAnimation __this__ = (RotateAnimation) _params.get("__this__");
                        _res.add(__this__.mFromDegree);
                    }
                    result.success(_res);
                });
                // Reads mToDegree for each entry. Paired by index with the mFromDegree reply for
                // the same maps, [0.0, 90.0] and [180.0, 270.0] read as the ranges 0 to 180 and 90
                // to 270.
                put("com.tencent.tencentmap.mapsdk.maps.model.RotateAnimation::get_mToDegree_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        RotateAnimation __this__ = (RotateAnimation) _params.get("__this__");
                        _res.add(__this__.mToDegree);
                    }
                    result.success(_res);
                });
                // Reads the field spelled mPivoteX; the key must carry that exact spelling,
                // because lookup is by the literal string and no alternate spelling is registered.
                put("com.tencent.tencentmap.mapsdk.maps.model.RotateAnimation::get_mPivoteX_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        RotateAnimation __this__ = (RotateAnimation) _params.get("__this__");
                        _res.add(__this__.mPivoteX);
                    }
                    result.success(_res);
                });
                // The same per-entry read as the X handler, for mPivoteY: one Float per map in
                // request order, and an empty request gives an empty list.
                put("com.tencent.tencentmap.mapsdk.maps.model.RotateAnimation::get_mPivoteY_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        RotateAnimation __this__ = (RotateAnimation) _params.get("__this__");
                        _res.add(__this__.mPivoteY);
                    }
                    result.success(_res);
                });
                // mPivoteZ is read with no fallback value: one entry whose object is null stops
                // the whole request with NullPointerException before any reply, even if every
                // other entry is valid.
                put("com.tencent.tencentmap.mapsdk.maps.model.RotateAnimation::get_mPivoteZ_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        RotateAnimation __this__ = (RotateAnimation) _params.get("__this__");
                        _res.add(__this__.mPivoteZ);
                    }
                    result.success(_res);
                });
                // The reply holds the LatLng objects each animation refers to, not copies made
                // here. The LatLng handlers further down read latitude, longitude and altitude
                // from objects of this same type.
                put("com.tencent.tencentmap.mapsdk.maps.model.TranslateAnimation::get_mTargetLatLng_batch", (args, result) -> {
                    List<LatLng> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TranslateAnimation __this__ = (TranslateAnimation) _params.get("__this__");
                        _res.add(__this__.mTargetLatLng);
                    }
                    result.success(_res);
                });
                // Every element refers to the one static Tile.EMPTY_TILE, so a request of n maps
                // replies with n references to the same object. Each entry only has to pass the
                // Tile cast, which null does.
                put("com.tencent.tencentmap.mapsdk.maps.model.Tile::get_EMPTY_TILE_batch", (args, result) -> {
                    List<Tile> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Tile __this__ = (Tile) _params.get("__this__");
                        _res.add(Tile.EMPTY_TILE);
                    }
                    result.success(_res);
                });
                // Each element is the byte[] the tile holds, added by reference with no copy made
                // in this lambda. A tile whose mData is null gives a null element, and the other
                // elements stay at their own indexes.
                put("com.tencent.tencentmap.mapsdk.maps.model.Tile::get_mData_batch", (args, result) -> {
                    List<byte[]> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Tile __this__ = (Tile) _params.get("__this__");
                        _res.add(__this__.mData);
                    }
                    result.success(_res);
                });
                // Width as an Integer per tile. Sent with the same maps, this reply and the
                // mHeight reply form parallel lists, so a tile whose fields hold 256 and 256 shows
                // 256 at the same index in both.
                put("com.tencent.tencentmap.mapsdk.maps.model.Tile::get_mWidth_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Tile __this__ = (Tile) _params.get("__this__");
                        _res.add(__this__.mWidth);
                    }
                    result.success(_res);
                });
                // Height as an Integer per tile, read in request order; it has no link to the
                // width request beyond using the same maps.
                put("com.tencent.tencentmap.mapsdk.maps.model.Tile::get_mHeight_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Tile __this__ = (Tile) _params.get("__this__");
                        _res.add(__this__.mHeight);
                    }
                    result.success(_res);
                });
                // startNum as an Integer per section. With endNum read from the same maps, the two
                // lists give a pair per index, so fields holding 0 and 12 read as the pair (0, 12)
                // for that section.
                put("com.tencent.tencentmap.mapsdk.maps.model.MapRouteSectionWithName::get_startNum_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MapRouteSectionWithName __this__ = (MapRouteSectionWithName) _params.get("__this__");
                        _res.add(__this__.startNum);
                    }
                    result.success(_res);
                });
                // endNum as an Integer per section. The code does not compare it with startNum, so
                // the reply carries whatever order the two fields hold.
                put("com.tencent.tencentmap.mapsdk.maps.model.MapRouteSectionWithName::get_endNum_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MapRouteSectionWithName __this__ = (MapRouteSectionWithName) _params.get("__this__");
                        _res.add(__this__.endNum);
                    }
                    result.success(_res);
                });
                // color comes back as a signed 32-bit Integer, so a value written as 0xFFFF0000
                // reads as -65536 in the reply; any value with the top bit set is negative.
                put("com.tencent.tencentmap.mapsdk.maps.model.MapRouteSectionWithName::get_color_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MapRouteSectionWithName __this__ = (MapRouteSectionWithName) _params.get("__this__");
                        _res.add(__this__.color);
                    }
                    result.success(_res);
                });
                // One String per section; a null roadName stays null in place, so the list keeps
                // one slot per map and indexes still match the request.
                put("com.tencent.tencentmap.mapsdk.maps.model.MapRouteSectionWithName::get_roadName_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MapRouteSectionWithName __this__ = (MapRouteSectionWithName) _params.get("__this__");
                        _res.add(__this__.roadName);
                    }
                    result.success(_res);
                });
                // target is appended as the LatLng reference the camera holds; a camera whose
                // target is null gives a null element rather than an exception, because only the
                // camera itself is dereferenced.
                put("com.tencent.tencentmap.mapsdk.maps.model.CameraPosition::get_target_batch", (args, result) -> {
                    List<LatLng> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CameraPosition __this__ = (CameraPosition) _params.get("__this__");
                        _res.add(__this__.target);
                    }
                    result.success(_res);
                });
                // zoom as a Float per camera, in request order; for cameras whose zoom fields hold
                // 10 and 15 the reply is [10.0, 15.0].
                put("com.tencent.tencentmap.mapsdk.maps.model.CameraPosition::get_zoom_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CameraPosition __this__ = (CameraPosition) _params.get("__this__");
                        _res.add(__this__.zoom);
                    }
                    result.success(_res);
                });
                // tilt as a Float per camera; this handler does no range check, so the reply shows
                // the field exactly as stored.
                put("com.tencent.tencentmap.mapsdk.maps.model.CameraPosition::get_tilt_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CameraPosition __this__ = (CameraPosition) _params.get("__this__");
                        _res.add(__this__.tilt);
                    }
                    result.success(_res);
                });
                // bearing as a Float per camera; like tilt and zoom it is read on its own, so a
                // full camera state takes four requests whose replies line up by index.
                put("com.tencent.tencentmap.mapsdk.maps.model.CameraPosition::get_bearing_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CameraPosition __this__ = (CameraPosition) _params.get("__this__");
                        _res.add(__this__.bearing);
                    }
                    result.success(_res);
                });
                // buildingId as a String per indoor POI; the cast is to IndoorMapPoi, so an entry
                // holding another POI class fails the request unless that class is a subtype.
                put("com.tencent.tencentmap.mapsdk.maps.model.IndoorMapPoi::get_buildingId_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        IndoorMapPoi __this__ = (IndoorMapPoi) _params.get("__this__");
                        _res.add(__this__.buildingId);
                    }
                    result.success(_res);
                });
                // buildingName as a String per entry; null names are kept as null at their index.
                put("com.tencent.tencentmap.mapsdk.maps.model.IndoorMapPoi::get_buildingName_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        IndoorMapPoi __this__ = (IndoorMapPoi) _params.get("__this__");
                        _res.add(__this__.buildingName);
                    }
                    result.success(_res);
                });
                // floorName as a String per entry, read the same way as the two building fields
                // and replied in request order.
                put("com.tencent.tencentmap.mapsdk.maps.model.IndoorMapPoi::get_floorName_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        IndoorMapPoi __this__ = (IndoorMapPoi) _params.get("__this__");
                        _res.add(__this__.floorName);
                    }
                    result.success(_res);
                });
                // northeast is appended as the LatLng reference held by the bounds object. The
                // corner comes from its own request, so rebuilding a bounds takes this reply and
                // the southwest reply read at the same index.
                put("com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds::get_northeast_batch", (args, result) -> {
                    List<LatLng> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        LatLngBounds __this__ = (LatLngBounds) _params.get("__this__");
                        _res.add(__this__.northeast);
                    }
                    result.success(_res);
                });
                // southwest as a LatLng reference per bounds. For one bounds whose corners are
                // (40, 117) and (39, 116), index 0 of the two replies gives those two points.
                put("com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds::get_southwest_batch", (args, result) -> {
                    List<LatLng> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        LatLngBounds __this__ = (LatLngBounds) _params.get("__this__");
                        _res.add(__this__.southwest);
                    }
                    result.success(_res);
                });
                // latitude as a Double per LatLng. Read with the longitude handler on the same
                // maps, index i of both lists gives one point, so [39.9] and [116.4] make the
                // point (39.9, 116.4).
                put("com.tencent.tencentmap.mapsdk.maps.model.LatLng::get_latitude_batch", (args, result) -> {
                    List<Double> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        LatLng __this__ = (LatLng) _params.get("__this__");
                        _res.add(__this__.latitude);
                    }
                    result.success(_res);
                });
                // longitude as a Double per LatLng, replied in request order; the value is boxed
                // as stored, with no normalizing of its range here.
                put("com.tencent.tencentmap.mapsdk.maps.model.LatLng::get_longitude_batch", (args, result) -> {
                    List<Double> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        LatLng __this__ = (LatLng) _params.get("__this__");
                        _res.add(__this__.longitude);
                    }
                    result.success(_res);
                });
                // altitude as a Double per LatLng; a point that holds none of its own gives
                // whatever the field holds, and this handler does not substitute a value.
                put("com.tencent.tencentmap.mapsdk.maps.model.LatLng::get_altitude_batch", (args, result) -> {
                    List<Double> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        LatLng __this__ = (LatLng) _params.get("__this__");
                        _res.add(__this__.altitude);
                    }
                    result.success(_res);
                });
                // Every entry gets the constant MAX_LONGITUDE, Double.MAX_VALUE. No field of the
                // entry is read, and a null entry is accepted.
                put("com.tencent.tencentmap.mapsdk.maps.model.GeometryConstants::get_MAX_LONGITUDE_batch", (args, result) -> {
                    List<Double> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        GeometryConstants __this__ = (GeometryConstants) _params.get("__this__");
                        _res.add(GeometryConstants.MAX_LONGITUDE);
                    }
                    result.success(_res);
                });
                // mStartPoint as a LatLng reference per animation; a null start point becomes a
                // null element, and only a null animation throws.
                put("com.tencent.tencentmap.mapsdk.maps.model.EmergeAnimation::get_mStartPoint_batch", (args, result) -> {
                    List<LatLng> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        EmergeAnimation __this__ = (EmergeAnimation) _params.get("__this__");
                        _res.add(__this__.mStartPoint);
                    }
                    result.success(_res);
                });
                // Every element is OverlayLevel.OverlayLevelAboveRoads, the same Integer for each
                // map, so a request of three maps gives that value three times.
                put("com.tencent.tencentmap.mapsdk.maps.model.OverlayLevel::get_OverlayLevelAboveRoads_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        OverlayLevel __this__ = (OverlayLevel) _params.get("__this__");
                        _res.add(OverlayLevel.OverlayLevelAboveRoads);
                    }
                    result.success(_res);
                });
                // Every element is OverlayLevel.OverlayLevelAboveBuildings; as with the other two
                // level handlers, the entries only pass through the OverlayLevel cast and no field
                // of them is read.
                put("com.tencent.tencentmap.mapsdk.maps.model.OverlayLevel::get_OverlayLevelAboveBuildings_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        OverlayLevel __this__ = (OverlayLevel) _params.get("__this__");
                        _res.add(OverlayLevel.OverlayLevelAboveBuildings);
                    }
                    result.success(_res);
                });
                // Every element is OverlayLevel.OverlayLevelAboveLabels. The three level handlers
                // differ only in which constant they append.
                put("com.tencent.tencentmap.mapsdk.maps.model.OverlayLevel::get_OverlayLevelAboveLabels_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        OverlayLevel __this__ = (OverlayLevel) _params.get("__this__");
                        _res.add(OverlayLevel.OverlayLevelAboveLabels);
                    }
                    result.success(_res);
                });
                // mFromAlpha as a Float per animation. With mToAlpha from the same maps, fields
                // holding 0 and 1 read as the pair (0.0, 1.0) at one index.
                put("com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation::get_mFromAlpha_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        AlphaAnimation __this__ = (AlphaAnimation) _params.get("__this__");
                        _res.add(__this__.mFromAlpha);
                    }
                    result.success(_res);
                });
                // mToAlpha as a Float per animation; the code does not compare it with mFromAlpha,
                // so a fade that runs downward shows as a larger first value.
                put("com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation::get_mToAlpha_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        AlphaAnimation __this__ = (AlphaAnimation) _params.get("__this__");
                        _res.add(__this__.mToAlpha);
                    }
                    result.success(_res);
                });
                // mFromX as a Float per scale animation; the X and Y starts and ends take four
                // separate requests whose replies match by index.
                put("com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation::get_mFromX_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        ScaleAnimation __this__ = (ScaleAnimation) _params.get("__this__");
                        _res.add(__this__.mFromX);
                    }
                    result.success(_res);
                });
                // mToX as a Float per entry; for fields holding 1 and 2 across two animations the
                // reply is [1.0, 2.0].
                put("com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation::get_mToX_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        ScaleAnimation __this__ = (ScaleAnimation) _params.get("__this__");
                        _res.add(__this__.mToX);
                    }
                    result.success(_res);
                });
                // mFromY as a Float per entry, read the same way as mFromX and replied in request
                // order.
                put("com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation::get_mFromY_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        ScaleAnimation __this__ = (ScaleAnimation) _params.get("__this__");
                        _res.add(__this__.mFromY);
                    }
                    result.success(_res);
                });
                // mToY as a Float per entry; one null animation in the list ends the request with
                // NullPointerException before any reply.
                put("com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation::get_mToY_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        ScaleAnimation __this__ = (ScaleAnimation) _params.get("__this__");
                        _res.add(__this__.mToY);
                    }
                    result.success(_res);
                });
                // Reads the same startNum field name as the MapRouteSectionWithName handler, but
                // the cast is to MapRouteSection, so an entry passes only if its object is a
                // MapRouteSection or a subtype.
                put("com.tencent.tencentmap.mapsdk.maps.model.MapRouteSection::get_startNum_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MapRouteSection __this__ = (MapRouteSection) _params.get("__this__");
                        _res.add(__this__.startNum);
                    }
                    result.success(_res);
                });
                // endNum as an Integer per MapRouteSection; combined by index with the startNum
                // reply, it gives each section's range as stored.
                put("com.tencent.tencentmap.mapsdk.maps.model.MapRouteSection::get_endNum_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MapRouteSection __this__ = (MapRouteSection) _params.get("__this__");
                        _res.add(__this__.endNum);
                    }
                    result.success(_res);
                });
                // color as a signed Integer per section, so as with the named sections a value
                // with its top bit set comes back negative.
                put("com.tencent.tencentmap.mapsdk.maps.model.MapRouteSection::get_color_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MapRouteSection __this__ = (MapRouteSection) _params.get("__this__");
                        _res.add(__this__.color);
                    }
                    result.success(_res);
                });
                // roadName as a String per MapRouteSection; a null name stays as a null element at
                // its index.
                put("com.tencent.tencentmap.mapsdk.maps.model.MapRouteSection::get_roadName_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MapRouteSection __this__ = (MapRouteSection) _params.get("__this__");
                        _res.add(__this__.roadName);
                    }
                    result.success(_res);
                });
                // Every entry gets the constant DEBUG, false, not a field of the entry. This
                // BuildConfig is the one imported from the mapsdk.maps package.
                put("com.tencent.tencentmap.mapsdk.maps.BuildConfig::get_DEBUG_batch", (args, result) -> {
                    List<Boolean> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BuildConfig __this__ = (BuildConfig) _params.get("__this__");
                        _res.add(BuildConfig.DEBUG);
                    }
                    result.success(_res);
                });
                // Every entry gets the constant SHEET_ENABLE, true. No field of the entry is read,
                // so the value does not follow the entry's class.
                put("com.tencent.tencentmap.mapsdk.maps.BuildConfig::get_SHEET_ENABLE_batch", (args, result) -> {
                    List<Boolean> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BuildConfig __this__ = (BuildConfig) _params.get("__this__");
                        _res.add(BuildConfig.SHEET_ENABLE);
                    }
                    result.success(_res);
                });
                // Every entry gets MAX_SKEW_ANGLE, 40.0F. With MIN_SKEW_ANGLE at 0.0F below, the two
                // replies span 0.0 to 40.0.
                put("com.tencent.tencentmap.mapsdk.maps.MapParamConstants::get_MAX_SKEW_ANGLE_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MapParamConstants __this__ = (MapParamConstants) _params.get("__this__");
                        _res.add(MapParamConstants.MAX_SKEW_ANGLE);
                    }
                    result.success(_res);
                });
                // Every entry gets MIN_SKEW_ANGLE, 0.0F. __this__ is cast but unused.
                put("com.tencent.tencentmap.mapsdk.maps.MapParamConstants::get_MIN_SKEW_ANGLE_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MapParamConstants __this__ = (MapParamConstants) _params.get("__this__");
                        _res.add(MapParamConstants.MIN_SKEW_ANGLE);
                    }
                    result.success(_res);
                });
                // The class is written out in full because the simple name BuildConfig already
                // refers to the mapsdk.maps import. Every entry gets its DEBUG, false.
                put("com.tencent.tencentmap.BuildConfig::get_DEBUG_batch", (args, result) -> {
                    List<Boolean> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        com.tencent.tencentmap.BuildConfig __this__ = (com.tencent.tencentmap.BuildConfig) _params.get("__this__");
                        _res.add(com.tencent.tencentmap.BuildConfig.DEBUG);
                    }
                    result.success(_res);
                });
                // errorCode as an Integer per response. Read with the statusCode handler on the
                // same maps, index i gives both codes of one response.
                put("com.tencent.map.tools.net.NetResponse::get_errorCode_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        NetResponse __this__ = (NetResponse) _params.get("__this__");
                        _res.add(__this__.errorCode);
                    }
                    result.success(_res);
                });
                // statusCode as an Integer per response; the handler only reports the field and
                // does not branch on its value.
                put("com.tencent.map.tools.net.NetResponse::get_statusCode_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        NetResponse __this__ = (NetResponse) _params.get("__this__");
                        _res.add(__this__.statusCode);
                    }
                    result.success(_res);
                });
                // data is appended as the response's own byte[] reference, with no copy here; a
                // response with null data gives a null element.
                put("com.tencent.map.tools.net.NetResponse::get_data_batch", (args, result) -> {
                    List<byte[]> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        NetResponse __this__ = (NetResponse) _params.get("__this__");
                        _res.add(__this__.data);
                    }
                    result.success(_res);
                });
                // charset as a String per response; it is read on its own, so decoding data with
                // it is left to the receiver of the two replies.
                put("com.tencent.map.tools.net.NetResponse::get_charset_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        NetResponse __this__ = (NetResponse) _params.get("__this__");
                        _res.add(__this__.charset);
                    }
                    result.success(_res);
                });
                // errorData goes into a List<Object> unchanged, so whatever type the field holds
                // reaches success as it is.
                put("com.tencent.map.tools.net.NetResponse::get_errorData_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        NetResponse __this__ = (NetResponse) _params.get("__this__");
                        _res.add(__this__.errorData);
                    }
                    result.success(_res);
                });
                // The exception object is only read here, never thrown; its errorCode is boxed
                // into the list like any other int field.
                put("com.tencent.map.tools.net.exception.NetErrorException::get_errorCode_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        NetErrorException __this__ = (NetErrorException) _params.get("__this__");
                        _res.add(__this__.errorCode);
                    }
                    result.success(_res);
                });
                // statusCode as an Integer per NetErrorException, in request order; a null entry
                // stops the request before any reply.
                put("com.tencent.map.tools.net.exception.NetErrorException::get_statusCode_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        NetErrorException __this__ = (NetErrorException) _params.get("__this__");
                        _res.add(__this__.statusCode);
                    }
                    result.success(_res);
                });
                // The class is written out in full to avoid the imported BuildConfig. Every entry
                // gets its DEBUG, false.
                put("com.tencent.map.tools.BuildConfig::get_DEBUG_batch", (args, result) -> {
                    List<Boolean> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        com.tencent.map.tools.BuildConfig __this__ = (com.tencent.map.tools.BuildConfig) _params.get("__this__");
                        _res.add(com.tencent.map.tools.BuildConfig.DEBUG);
                    }
                    result.success(_res);
                });
                // mColorMapSize as an Integer per gradient; it comes from the field alone, not
                // from the length of mColors or mStartPoints.
                put("com.tencent.map.sdk.utilities.heatmap.Gradient::get_mColorMapSize_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Gradient __this__ = (Gradient) _params.get("__this__");
                        _res.add(__this__.mColorMapSize);
                    }
                    result.success(_res);
                });
                // mColors is appended as the gradient's own int[] reference; for two gradients the
                // reply is a list of two arrays, each as long as that gradient holds.
                put("com.tencent.map.sdk.utilities.heatmap.Gradient::get_mColors_batch", (args, result) -> {
                    List<int[]> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Gradient __this__ = (Gradient) _params.get("__this__");
                        _res.add(__this__.mColors);
                    }
                    result.success(_res);
                });
                // mStartPoints as the gradient's float[] reference. Sent with the same maps as the
                // mColors request, index i of both replies comes from the same gradient, but the
                // handler does not compare the two array lengths.
                put("com.tencent.map.sdk.utilities.heatmap.Gradient::get_mStartPoints_batch", (args, result) -> {
                    List<float[]> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Gradient __this__ = (Gradient) _params.get("__this__");
                        _res.add(__this__.mStartPoints);
                    }
                    result.success(_res);
                });
                // Every element is the static HeatMapTileProvider.DEFAULT_GRADIENT reference, so n
                // maps give n references to one Gradient; the entries only pass through the
                // provider cast.
                put("com.tencent.map.sdk.utilities.heatmap.HeatMapTileProvider::get_DEFAULT_GRADIENT_batch", (args, result) -> {
                    List<Gradient> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        HeatMapTileProvider __this__ = (HeatMapTileProvider) _params.get("__this__");
                        _res.add(HeatMapTileProvider.DEFAULT_GRADIENT);
                    }
                    result.success(_res);
                });
                // width as an Integer per text result. Sent with the height handler on the same
                // maps, index i gives one size, for example 120 and 40 as the pair (120, 40).
                put("com.tencent.map.lib.models.AnnocationTextResult::get_width_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        AnnocationTextResult __this__ = (AnnocationTextResult) _params.get("__this__");
                        _res.add(__this__.width);
                    }
                    result.success(_res);
                });
                // height as an Integer per text result, in request order, read independently of
                // width.
                put("com.tencent.map.lib.models.AnnocationTextResult::get_height_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        AnnocationTextResult __this__ = (AnnocationTextResult) _params.get("__this__");
                        _res.add(__this__.height);
                    }
                    result.success(_res);
                });
                // pixels goes into a List<Object> as it is held, with no copy or conversion here,
                // so its type reaches success unchanged.
                put("com.tencent.map.lib.models.AnnocationTextResult::get_pixels_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        AnnocationTextResult __this__ = (AnnocationTextResult) _params.get("__this__");
                        _res.add(__this__.pixels);
                    }
                    result.success(_res);
                });
                // bitmapConfig as an Integer per entry; the number is passed through without being
                // mapped to any other form.
                put("com.tencent.map.lib.models.AnnocationTextResult::get_bitmapConfig_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        AnnocationTextResult __this__ = (AnnocationTextResult) _params.get("__this__");
                        _res.add(__this__.bitmapConfig);
                    }
                    result.success(_res);
                });
                // MaskLayer color goes into a List<Object>, unlike the Integer lists used for
                // Polygon2D and CircleInfo colors, so whatever type this field holds is passed on
                // unchanged.
                put("com.tencent.map.lib.models.MaskLayer::get_color_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MaskLayer __this__ = (MaskLayer) _params.get("__this__");
                        _res.add(__this__.color);
                    }
                    result.success(_res);
                });
                // zIndex as a Float per mask layer; CircleInfo replies with Integer for its
                // zIndex, so the receiver gets different number types for the two classes.
                put("com.tencent.map.lib.models.MaskLayer::get_zIndex_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MaskLayer __this__ = (MaskLayer) _params.get("__this__");
                        _res.add(__this__.zIndex);
                    }
                    result.success(_res);
                });
                // width as an Integer per mask layer; it pairs with the height reply by index when
                // both requests use the same maps.
                put("com.tencent.map.lib.models.MaskLayer::get_width_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MaskLayer __this__ = (MaskLayer) _params.get("__this__");
                        _res.add(__this__.width);
                    }
                    result.success(_res);
                });
                // height as an Integer per mask layer, in request order; a null layer object ends
                // the request with NullPointerException.
                put("com.tencent.map.lib.models.MaskLayer::get_height_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MaskLayer __this__ = (MaskLayer) _params.get("__this__");
                        _res.add(__this__.height);
                    }
                    result.success(_res);
                });
                // layer as an Integer per mask layer, read directly from the field with no lookup.
                put("com.tencent.map.lib.models.MaskLayer::get_layer_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        MaskLayer __this__ = (MaskLayer) _params.get("__this__");
                        _res.add(__this__.layer);
                    }
                    result.success(_res);
                });
                // centerX as an Integer per circle; with centerY from the same maps, fields
                // holding 100 and 200 give the center (100, 200) at one index.
                put("com.tencent.map.lib.models.CircleInfo::get_centerX_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CircleInfo __this__ = (CircleInfo) _params.get("__this__");
                        _res.add(__this__.centerX);
                    }
                    result.success(_res);
                });
                // centerY as an Integer per circle, read on its own and replied in request order.
                put("com.tencent.map.lib.models.CircleInfo::get_centerY_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CircleInfo __this__ = (CircleInfo) _params.get("__this__");
                        _res.add(__this__.centerY);
                    }
                    result.success(_res);
                });
                // radius as a Float per circle, while the center coordinates come back as Integer,
                // so the receiver gets mixed number types for one circle.
                put("com.tencent.map.lib.models.CircleInfo::get_radius_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CircleInfo __this__ = (CircleInfo) _params.get("__this__");
                        _res.add(__this__.radius);
                    }
                    result.success(_res);
                });
                // fillColor as a signed Integer, so a value written as 0x80FF0000 comes back as
                // -2130771968.
                put("com.tencent.map.lib.models.CircleInfo::get_fillColor_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CircleInfo __this__ = (CircleInfo) _params.get("__this__");
                        _res.add(__this__.fillColor);
                    }
                    result.success(_res);
                });
                // borderColor as a signed Integer per circle, read the same way as fillColor.
                put("com.tencent.map.lib.models.CircleInfo::get_borderColor_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CircleInfo __this__ = (CircleInfo) _params.get("__this__");
                        _res.add(__this__.borderColor);
                    }
                    result.success(_res);
                });
                // borderWidth as an Integer per circle; Polygon2D replies with Float for its own
                // borderWidth.
                put("com.tencent.map.lib.models.CircleInfo::get_borderWidth_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CircleInfo __this__ = (CircleInfo) _params.get("__this__");
                        _res.add(__this__.borderWidth);
                    }
                    result.success(_res);
                });
                // drawFill as a Boolean per circle; the handler reports the flag as it stands, so
                // a circle with fill drawing off still has its fillColor readable through the
                // fillColor request.
                put("com.tencent.map.lib.models.CircleInfo::get_drawFill_batch", (args, result) -> {
                    List<Boolean> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CircleInfo __this__ = (CircleInfo) _params.get("__this__");
                        _res.add(__this__.drawFill);
                    }
                    result.success(_res);
                });
                // drawBorder as a Boolean per circle, independent of borderColor and borderWidth,
                // which have their own requests.
                put("com.tencent.map.lib.models.CircleInfo::get_drawBorder_batch", (args, result) -> {
                    List<Boolean> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CircleInfo __this__ = (CircleInfo) _params.get("__this__");
                        _res.add(__this__.drawBorder);
                    }
                    result.success(_res);
                });
                // isVisible as a Boolean per circle; for three circles with flags true, false and
                // true the reply is [true, false, true].
                put("com.tencent.map.lib.models.CircleInfo::get_isVisible_batch", (args, result) -> {
                    List<Boolean> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CircleInfo __this__ = (CircleInfo) _params.get("__this__");
                        _res.add(__this__.isVisible);
                    }
                    result.success(_res);
                });
                // zIndex as an Integer per circle, boxed from the field in request order.
                put("com.tencent.map.lib.models.CircleInfo::get_zIndex_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CircleInfo __this__ = (CircleInfo) _params.get("__this__");
                        _res.add(__this__.zIndex);
                    }
                    result.success(_res);
                });
                // level as an Integer per circle; the same field name on Polygon2D has its own
                // handler because keys differ by class.
                put("com.tencent.map.lib.models.CircleInfo::get_level_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CircleInfo __this__ = (CircleInfo) _params.get("__this__");
                        _res.add(__this__.level);
                    }
                    result.success(_res);
                });
                // iconBitmap is appended to a List<Object> as the reference held by the text, so
                // whatever object type it is reaches success unchanged.
                put("com.tencent.map.lib.models.AnnocationText::get_iconBitmap_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        AnnocationText __this__ = (AnnocationText) _params.get("__this__");
                        _res.add(__this__.iconBitmap);
                    }
                    result.success(_res);
                });
                // mAnchorPointX as a Float per text. With mAnchorPointY from the same maps, fields
                // holding 0.5 and 1 give the anchor (0.5, 1.0) at one index.
                put("com.tencent.map.lib.models.AnnocationText::get_mAnchorPointX_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        AnnocationText __this__ = (AnnocationText) _params.get("__this__");
                        _res.add(__this__.mAnchorPointX);
                    }
                    result.success(_res);
                });
                // mAnchorPointY as a Float per text, read on its own and replied in request order.
                put("com.tencent.map.lib.models.AnnocationText::get_mAnchorPointY_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        AnnocationText __this__ = (AnnocationText) _params.get("__this__");
                        _res.add(__this__.mAnchorPointY);
                    }
                    result.success(_res);
                });
                // scale as a Float per text; Polygon2D has a scale field of its own under a
                // separate key.
                put("com.tencent.map.lib.models.AnnocationText::get_scale_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        AnnocationText __this__ = (AnnocationText) _params.get("__this__");
                        _res.add(__this__.scale);
                    }
                    result.success(_res);
                });
                // text as a String per entry; a null text keeps its null slot, so indexes still
                // match the request.
                put("com.tencent.map.lib.models.AnnocationText::get_text_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        AnnocationText __this__ = (AnnocationText) _params.get("__this__");
                        _res.add(__this__.text);
                    }
                    result.success(_res);
                });
                // firstNameCount as an Integer per entry, boxed from the field as stored.
                put("com.tencent.map.lib.models.AnnocationText::get_firstNameCount_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        AnnocationText __this__ = (AnnocationText) _params.get("__this__");
                        _res.add(__this__.firstNameCount);
                    }
                    result.success(_res);
                });
                // anchorGravity as an Integer per entry; the number is passed on without being
                // mapped to a name.
                put("com.tencent.map.lib.models.AnnocationText::get_anchorGravity_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        AnnocationText __this__ = (AnnocationText) _params.get("__this__");
                        _res.add(__this__.anchorGravity);
                    }
                    result.success(_res);
                });
                // polygonMode as an Integer per polygon, reported as the raw number the field
                // holds.
                put("com.tencent.map.lib.models.Polygon2D::get_polygonMode_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.polygonMode);
                    }
                    result.success(_res);
                });
                // color as a signed Integer per polygon, so a value with its top bit set arrives
                // negative, as for the other Integer color reads.
                put("com.tencent.map.lib.models.Polygon2D::get_color_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.color);
                    }
                    result.success(_res);
                });
                // borderColor as a signed Integer per polygon, read on its own.
                put("com.tencent.map.lib.models.Polygon2D::get_borderColor_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.borderColor);
                    }
                    result.success(_res);
                });
                // borderWidth as a Float per polygon, whereas CircleInfo replies with an Integer
                // for the field of the same name.
                put("com.tencent.map.lib.models.Polygon2D::get_borderWidth_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.borderWidth);
                    }
                    result.success(_res);
                });
                // polygonId as an Integer per polygon; duplicate ids across entries are replied as
                // they are, since nothing here compares entries.
                put("com.tencent.map.lib.models.Polygon2D::get_polygonId_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.polygonId);
                    }
                    result.success(_res);
                });
                // Reads the field spelled borldLineId; the key carries the same spelling and
                // lookup needs it exactly.
                put("com.tencent.map.lib.models.Polygon2D::get_borldLineId_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.borldLineId);
                    }
                    result.success(_res);
                });
                // centerX as an Integer per polygon; with centerY from the same maps it gives one
                // center per index.
                put("com.tencent.map.lib.models.Polygon2D::get_centerX_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.centerX);
                    }
                    result.success(_res);
                });
                // centerY as an Integer per polygon, in request order.
                put("com.tencent.map.lib.models.Polygon2D::get_centerY_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.centerY);
                    }
                    result.success(_res);
                });
                // pointsCount as an Integer per polygon, taken from the field alone, with no
                // counting of points in this handler.
                put("com.tencent.map.lib.models.Polygon2D::get_pointsCount_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.pointsCount);
                    }
                    result.success(_res);
                });
                // originalRadius as a Float per polygon; with scale from the same maps, index i
                // gives both values of one polygon.
                put("com.tencent.map.lib.models.Polygon2D::get_originalRadius_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.originalRadius);
                    }
                    result.success(_res);
                });
                // scale as a Float per polygon, read independently of originalRadius; the two are
                // not combined here.
                put("com.tencent.map.lib.models.Polygon2D::get_scale_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.scale);
                    }
                    result.success(_res);
                });
                // zIndex as a Float per polygon, boxed as Float even though CircleInfo's zIndex
                // comes back as Integer.
                put("com.tencent.map.lib.models.Polygon2D::get_zIndex_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.zIndex);
                    }
                    result.success(_res);
                });
                // level as an Integer per polygon, read the same way as the CircleInfo level.
                put("com.tencent.map.lib.models.Polygon2D::get_level_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.level);
                    }
                    result.success(_res);
                });
                // minScaleLevel as an Integer per polygon; with maxScaleLevel from the same maps,
                // fields holding 3 and 18 read as the range (3, 18).
                put("com.tencent.map.lib.models.Polygon2D::get_minScaleLevel_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.minScaleLevel);
                    }
                    result.success(_res);
                });
                // maxScaleLevel as an Integer per polygon; the handler does not check it against
                // minScaleLevel.
                put("com.tencent.map.lib.models.Polygon2D::get_maxScaleLevel_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Polygon2D __this__ = (Polygon2D) _params.get("__this__");
                        _res.add(__this__.maxScaleLevel);
                    }
                    result.success(_res);
                });
                // isChina as a Boolean per traffic info, boxed in request order.
                put("com.tencent.map.lib.models.CityTrafficInfo::get_isChina_batch", (args, result) -> {
                    List<Boolean> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CityTrafficInfo __this__ = (CityTrafficInfo) _params.get("__this__");
                        _res.add(__this__.isChina);
                    }
                    result.success(_res);
                });
                // isIncre as a Boolean per traffic info; the name is used as it stands in the key
                // and the field.
                put("com.tencent.map.lib.models.CityTrafficInfo::get_isIncre_batch", (args, result) -> {
                    List<Boolean> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CityTrafficInfo __this__ = (CityTrafficInfo) _params.get("__this__");
                        _res.add(__this__.isIncre);
                    }
                    result.success(_res);
                });
                // timeStamp goes into a List<Long>, so the full 64-bit value is kept rather than
                // cut to an int.
                put("com.tencent.map.lib.models.CityTrafficInfo::get_timeStamp_batch", (args, result) -> {
                    List<Long> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        CityTrafficInfo __this__ = (CityTrafficInfo) _params.get("__this__");
                        _res.add(__this__.timeStamp);
                    }
                    result.success(_res);
                });
                // The transit result's result field is appended to a List<Object> as it is, so the
                // nested object reaches success without conversion here.
                put("com.tencent.lbssearch.object.result.TransitResultObject::get_result_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject __this__ = (TransitResultObject) _params.get("__this__");
                        _res.add(__this__.result);
                    }
                    result.success(_res);
                });
                // The key uses "TransitResultObject.Result" with a dot for the nested class, and
                // the cast targets that nested type; routes is passed on as the reference it
                // holds.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Result::get_routes_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Result __this__ = (TransitResultObject.Result) _params.get("__this__");
                        _res.add(__this__.routes);
                    }
                    result.success(_res);
                });
                // mode as a String per bicycling route; Walking routes have a mode field of their
                // own under a separate key.
                put("com.tencent.lbssearch.object.result.BicyclingResultObject.Route::get_mode_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BicyclingResultObject.Route __this__ = (BicyclingResultObject.Route) _params.get("__this__");
                        _res.add(__this__.mode);
                    }
                    result.success(_res);
                });
                // distance as a Float per bicycling route; for routes whose fields hold 1200 and
                // 800 the reply is [1200.0, 800.0].
                put("com.tencent.lbssearch.object.result.BicyclingResultObject.Route::get_distance_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BicyclingResultObject.Route __this__ = (BicyclingResultObject.Route) _params.get("__this__");
                        _res.add(__this__.distance);
                    }
                    result.success(_res);
                });
                // duration as a Float per bicycling route, while the transit Route handler replies
                // with Long for its duration.
                put("com.tencent.lbssearch.object.result.BicyclingResultObject.Route::get_duration_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BicyclingResultObject.Route __this__ = (BicyclingResultObject.Route) _params.get("__this__");
                        _res.add(__this__.duration);
                    }
                    result.success(_res);
                });
                // direction as a String per route; null values stay in place so indexes match the
                // request.
                put("com.tencent.lbssearch.object.result.BicyclingResultObject.Route::get_direction_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BicyclingResultObject.Route __this__ = (BicyclingResultObject.Route) _params.get("__this__");
                        _res.add(__this__.direction);
                    }
                    result.success(_res);
                });
                // polyline goes into a List<Object> as the route holds it, with no conversion of
                // the points here.
                put("com.tencent.lbssearch.object.result.BicyclingResultObject.Route::get_polyline_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BicyclingResultObject.Route __this__ = (BicyclingResultObject.Route) _params.get("__this__");
                        _res.add(__this__.polyline);
                    }
                    result.success(_res);
                });
                // steps is appended as the route's reference, so the receiver gets the whole
                // collection object per route, one element per map.
                put("com.tencent.lbssearch.object.result.BicyclingResultObject.Route::get_steps_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BicyclingResultObject.Route __this__ = (BicyclingResultObject.Route) _params.get("__this__");
                        _res.add(__this__.steps);
                    }
                    result.success(_res);
                });
                // The reverse-geocoding result field goes into a List<Object> unchanged; its own
                // nested classes have handlers further down.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject::get_result_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject __this__ = (Geo2AddressResultObject) _params.get("__this__");
                        _res.add(__this__.result);
                    }
                    result.success(_res);
                });
                // lines is appended as the Transit object's reference to its lines; each element
                // of the reply is one such reference, not a flattened list.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Transit::get_lines_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Transit __this__ = (TransitResultObject.Transit) _params.get("__this__");
                        _res.add(__this__.lines);
                    }
                    result.success(_res);
                });
                // The cast runs through two nested levels,
                // Geo2AddressResultObject.ReverseAddressResult.FormatterAddress, and the key
                // spells the same path with dots; recommend is read as a String.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.FormatterAddress::get_recommend_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject.ReverseAddressResult.FormatterAddress __this__ = (Geo2AddressResultObject.ReverseAddressResult.FormatterAddress) _params.get("__this__");
                        _res.add(__this__.recommend);
                    }
                    result.success(_res);
                });
                // rough as a String per FormatterAddress; with recommend from the same maps, index
                // i gives both forms of one address.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.FormatterAddress::get_rough_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject.ReverseAddressResult.FormatterAddress __this__ = (Geo2AddressResultObject.ReverseAddressResult.FormatterAddress) _params.get("__this__");
                        _res.add(__this__.rough);
                    }
                    result.success(_res);
                });
                // mode as a String per walking route, read the same way as the bicycling handler
                // but cast to WalkingResultObject.Route.
                put("com.tencent.lbssearch.object.result.WalkingResultObject.Route::get_mode_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        WalkingResultObject.Route __this__ = (WalkingResultObject.Route) _params.get("__this__");
                        _res.add(__this__.mode);
                    }
                    result.success(_res);
                });
                // distance as a Float per walking route, in request order.
                put("com.tencent.lbssearch.object.result.WalkingResultObject.Route::get_distance_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        WalkingResultObject.Route __this__ = (WalkingResultObject.Route) _params.get("__this__");
                        _res.add(__this__.distance);
                    }
                    result.success(_res);
                });
                // duration as a Float per walking route; a null route stops the whole request
                // before any reply.
                put("com.tencent.lbssearch.object.result.WalkingResultObject.Route::get_duration_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        WalkingResultObject.Route __this__ = (WalkingResultObject.Route) _params.get("__this__");
                        _res.add(__this__.duration);
                    }
                    result.success(_res);
                });
                // direction as a String per walking route, kept as null where the field is null.
                put("com.tencent.lbssearch.object.result.WalkingResultObject.Route::get_direction_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        WalkingResultObject.Route __this__ = (WalkingResultObject.Route) _params.get("__this__");
                        _res.add(__this__.direction);
                    }
                    result.success(_res);
                });
                // polyline goes into a List<Object> as the walking route holds it.
                put("com.tencent.lbssearch.object.result.WalkingResultObject.Route::get_polyline_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        WalkingResultObject.Route __this__ = (WalkingResultObject.Route) _params.get("__this__");
                        _res.add(__this__.polyline);
                    }
                    result.success(_res);
                });
                // steps is appended as the walking route's reference, one element per map.
                put("com.tencent.lbssearch.object.result.WalkingResultObject.Route::get_steps_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        WalkingResultObject.Route __this__ = (WalkingResultObject.Route) _params.get("__this__");
                        _res.add(__this__.steps);
                    }
                    result.success(_res);
                });
                // id as a String per GetOnOrOff entry; it is read as stored, with no lookup
                // against stations.
                put("com.tencent.lbssearch.object.result.TransitResultObject.GetOnOrOff::get_id_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.GetOnOrOff __this__ = (TransitResultObject.GetOnOrOff) _params.get("__this__");
                        _res.add(__this__.id);
                    }
                    result.success(_res);
                });
                // title as a String per entry, in request order.
                put("com.tencent.lbssearch.object.result.TransitResultObject.GetOnOrOff::get_title_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.GetOnOrOff __this__ = (TransitResultObject.GetOnOrOff) _params.get("__this__");
                        _res.add(__this__.title);
                    }
                    result.success(_res);
                });
                // latLng as the LatLng reference each entry holds; a null position gives a null
                // element.
                put("com.tencent.lbssearch.object.result.TransitResultObject.GetOnOrOff::get_latLng_batch", (args, result) -> {
                    List<LatLng> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.GetOnOrOff __this__ = (TransitResultObject.GetOnOrOff) _params.get("__this__");
                        _res.add(__this__.latLng);
                    }
                    result.success(_res);
                });
                // exit goes into a List<Object> as the reference the entry holds;
                // TransitResultObject.Exit has its own id and title handlers further down.
                put("com.tencent.lbssearch.object.result.TransitResultObject.GetOnOrOff::get_exit_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.GetOnOrOff __this__ = (TransitResultObject.GetOnOrOff) _params.get("__this__");
                        _res.add(__this__.exit);
                    }
                    result.success(_res);
                });
                // detail goes into a List<Object> unchanged for each street-view result.
                put("com.tencent.lbssearch.object.result.StreetViewResultObject::get_detail_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        StreetViewResultObject __this__ = (StreetViewResultObject) _params.get("__this__");
                        _res.add(__this__.detail);
                    }
                    result.success(_res);
                });
                // title as a String per driving waypoint; paired with the latLng reply by index,
                // it names the point at the same slot.
                put("com.tencent.lbssearch.object.result.DrivingResultObject.WayPoint::get_title_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        DrivingResultObject.WayPoint __this__ = (DrivingResultObject.WayPoint) _params.get("__this__");
                        _res.add(__this__.title);
                    }
                    result.success(_res);
                });
                // latLng as a LatLng reference per waypoint, in request order.
                put("com.tencent.lbssearch.object.result.DrivingResultObject.WayPoint::get_latLng_batch", (args, result) -> {
                    List<LatLng> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        DrivingResultObject.WayPoint __this__ = (DrivingResultObject.WayPoint) _params.get("__this__");
                        _res.add(__this__.latLng);
                    }
                    result.success(_res);
                });
                // id as a String per transit station, read as stored.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Station::get_id_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Station __this__ = (TransitResultObject.Station) _params.get("__this__");
                        _res.add(__this__.id);
                    }
                    result.success(_res);
                });
                // title as a String per station; a null title stays null at its index.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Station::get_title_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Station __this__ = (TransitResultObject.Station) _params.get("__this__");
                        _res.add(__this__.title);
                    }
                    result.success(_res);
                });
                // latLng as a LatLng reference per station; its latitude and longitude can be read
                // with the LatLng handlers above.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Station::get_latLng_batch", (args, result) -> {
                    List<LatLng> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Station __this__ = (TransitResultObject.Station) _params.get("__this__");
                        _res.add(__this__.latLng);
                    }
                    result.success(_res);
                });
                // The walking result's result field goes into a List<Object> unchanged.
                put("com.tencent.lbssearch.object.result.WalkingResultObject::get_result_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        WalkingResultObject __this__ = (WalkingResultObject) _params.get("__this__");
                        _res.add(__this__.result);
                    }
                    result.success(_res);
                });
                // count as an Integer per search result, taken from the field, not from the size
                // of data.
                put("com.tencent.lbssearch.object.result.SearchResultObject::get_count_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        SearchResultObject __this__ = (SearchResultObject) _params.get("__this__");
                        _res.add(__this__.count);
                    }
                    result.success(_res);
                });
                // data is appended as the search result's reference, so one element per map holds
                // that whole object, not its contents spread out.
                put("com.tencent.lbssearch.object.result.SearchResultObject::get_data_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        SearchResultObject __this__ = (SearchResultObject) _params.get("__this__");
                        _res.add(__this__.data);
                    }
                    result.success(_res);
                });
                // The bicycling result's result field goes into a List<Object> unchanged.
                put("com.tencent.lbssearch.object.result.BicyclingResultObject::get_result_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        BicyclingResultObject __this__ = (BicyclingResultObject) _params.get("__this__");
                        _res.add(__this__.result);
                    }
                    result.success(_res);
                });
                // The cast runs through three nested levels down to AddressReference.Area; title
                // is read as a String per area.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.AddressReference.Area::get_title_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject.ReverseAddressResult.AddressReference.Area __this__ = (Geo2AddressResultObject.ReverseAddressResult.AddressReference.Area) _params.get("__this__");
                        _res.add(__this__.title);
                    }
                    result.success(_res);
                });
                // latLng as the LatLng reference each area holds, in request order.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.AddressReference.Area::get_latLng_batch", (args, result) -> {
                    List<LatLng> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject.ReverseAddressResult.AddressReference.Area __this__ = (Geo2AddressResultObject.ReverseAddressResult.AddressReference.Area) _params.get("__this__");
                        _res.add(__this__.latLng);
                    }
                    result.success(_res);
                });
                // The field is _distance with a leading underscore, so the key carries a double
                // underscore after "get"; the value is a Float per area.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.AddressReference.Area::get__distance_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject.ReverseAddressResult.AddressReference.Area __this__ = (Geo2AddressResultObject.ReverseAddressResult.AddressReference.Area) _params.get("__this__");
                        _res.add(__this__._distance);
                    }
                    result.success(_res);
                });
                // _dir_desc as a String per area; as with _distance, the key keeps the field's
                // underscores and needs them exactly.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.AddressReference.Area::get__dir_desc_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject.ReverseAddressResult.AddressReference.Area __this__ = (Geo2AddressResultObject.ReverseAddressResult.AddressReference.Area) _params.get("__this__");
                        _res.add(__this__._dir_desc);
                    }
                    result.success(_res);
                });
                // id as an Integer per district, whereas SuggestionData and the transit classes
                // reply with String ids.
                put("com.tencent.lbssearch.object.result.DistrictResultObject.DistrictResult::get_id_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        DistrictResultObject.DistrictResult __this__ = (DistrictResultObject.DistrictResult) _params.get("__this__");
                        _res.add(__this__.id);
                    }
                    result.success(_res);
                });
                // name as a String per district; with fullname from the same maps, index i gives
                // both names of one district.
                put("com.tencent.lbssearch.object.result.DistrictResultObject.DistrictResult::get_name_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        DistrictResultObject.DistrictResult __this__ = (DistrictResultObject.DistrictResult) _params.get("__this__");
                        _res.add(__this__.name);
                    }
                    result.success(_res);
                });
                // fullname as a String per district, read on its own.
                put("com.tencent.lbssearch.object.result.DistrictResultObject.DistrictResult::get_fullname_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        DistrictResultObject.DistrictResult __this__ = (DistrictResultObject.DistrictResult) _params.get("__this__");
                        _res.add(__this__.fullname);
                    }
                    result.success(_res);
                });
                // latLng as the LatLng reference per district; a null value gives a null element.
                put("com.tencent.lbssearch.object.result.DistrictResultObject.DistrictResult::get_latLng_batch", (args, result) -> {
                    List<LatLng> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        DistrictResultObject.DistrictResult __this__ = (DistrictResultObject.DistrictResult) _params.get("__this__");
                        _res.add(__this__.latLng);
                    }
                    result.success(_res);
                });
                // pinyin goes into a List<Object> unchanged, so the receiver gets whatever type
                // the field holds.
                put("com.tencent.lbssearch.object.result.DistrictResultObject.DistrictResult::get_pinyin_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        DistrictResultObject.DistrictResult __this__ = (DistrictResultObject.DistrictResult) _params.get("__this__");
                        _res.add(__this__.pinyin);
                    }
                    result.success(_res);
                });
                // cidx goes into a List<Object> as held, with no conversion of its contents.
                put("com.tencent.lbssearch.object.result.DistrictResultObject.DistrictResult::get_cidx_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        DistrictResultObject.DistrictResult __this__ = (DistrictResultObject.DistrictResult) _params.get("__this__");
                        _res.add(__this__.cidx);
                    }
                    result.success(_res);
                });
                // status as an Integer per restriction, boxed and passed on as the raw number.
                put("com.tencent.lbssearch.object.result.DrivingResultObject.Restriction::get_status_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        DrivingResultObject.Restriction __this__ = (DrivingResultObject.Restriction) _params.get("__this__");
                        _res.add(__this__.status);
                    }
                    result.success(_res);
                });
                // id as a String per suggestion, in request order.
                put("com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData::get_id_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        SuggestionResultObject.SuggestionData __this__ = (SuggestionResultObject.SuggestionData) _params.get("__this__");
                        _res.add(__this__.id);
                    }
                    result.success(_res);
                });
                // title as a String per suggestion; null titles keep their slot.
                put("com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData::get_title_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        SuggestionResultObject.SuggestionData __this__ = (SuggestionResultObject.SuggestionData) _params.get("__this__");
                        _res.add(__this__.title);
                    }
                    result.success(_res);
                });
                // address as a String per suggestion; with province, city and district below,
                // index i of each reply describes the same suggestion when the maps are the same.
                put("com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData::get_address_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        SuggestionResultObject.SuggestionData __this__ = (SuggestionResultObject.SuggestionData) _params.get("__this__");
                        _res.add(__this__.address);
                    }
                    result.success(_res);
                });
                // province as a String per suggestion.
                put("com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData::get_province_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        SuggestionResultObject.SuggestionData __this__ = (SuggestionResultObject.SuggestionData) _params.get("__this__");
                        _res.add(__this__.province);
                    }
                    result.success(_res);
                });
                // city as a String per suggestion, read on its own.
                put("com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData::get_city_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        SuggestionResultObject.SuggestionData __this__ = (SuggestionResultObject.SuggestionData) _params.get("__this__");
                        _res.add(__this__.city);
                    }
                    result.success(_res);
                });
                // district as a String per suggestion.
                put("com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData::get_district_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        SuggestionResultObject.SuggestionData __this__ = (SuggestionResultObject.SuggestionData) _params.get("__this__");
                        _res.add(__this__.district);
                    }
                    result.success(_res);
                });
                // adcode goes into a List<Object>, so the field's type is passed on unchanged.
                put("com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData::get_adcode_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        SuggestionResultObject.SuggestionData __this__ = (SuggestionResultObject.SuggestionData) _params.get("__this__");
                        _res.add(__this__.adcode);
                    }
                    result.success(_res);
                });
                // type as an Integer per suggestion, passed on as the raw number.
                put("com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData::get_type_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        SuggestionResultObject.SuggestionData __this__ = (SuggestionResultObject.SuggestionData) _params.get("__this__");
                        _res.add(__this__.type);
                    }
                    result.success(_res);
                });
                // latLng as a LatLng reference per suggestion.
                put("com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData::get_latLng_batch", (args, result) -> {
                    List<LatLng> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        SuggestionResultObject.SuggestionData __this__ = (SuggestionResultObject.SuggestionData) _params.get("__this__");
                        _res.add(__this__.latLng);
                    }
                    result.success(_res);
                });
                // _distance as a Float per suggestion; the key keeps the double underscore as for
                // the Area handler.
                put("com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData::get__distance_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        SuggestionResultObject.SuggestionData __this__ = (SuggestionResultObject.SuggestionData) _params.get("__this__");
                        _res.add(__this__._distance);
                    }
                    result.success(_res);
                });
                // famous_area goes into a List<Object> as the address reference holds it; the Area
                // handlers above read fields of Area objects.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.AddressReference::get_famous_area_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject.ReverseAddressResult.AddressReference __this__ = (Geo2AddressResultObject.ReverseAddressResult.AddressReference) _params.get("__this__");
                        _res.add(__this__.famous_area);
                    }
                    result.success(_res);
                });
                // landmark_l1 goes into a List<Object> unchanged, one element per map.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.AddressReference::get_landmark_l1_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject.ReverseAddressResult.AddressReference __this__ = (Geo2AddressResultObject.ReverseAddressResult.AddressReference) _params.get("__this__");
                        _res.add(__this__.landmark_l1);
                    }
                    result.success(_res);
                });
                // landmark_l2 goes into a List<Object> unchanged, read independently of
                // landmark_l1.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.AddressReference::get_landmark_l2_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject.ReverseAddressResult.AddressReference __this__ = (Geo2AddressResultObject.ReverseAddressResult.AddressReference) _params.get("__this__");
                        _res.add(__this__.landmark_l2);
                    }
                    result.success(_res);
                });
                // street goes into a List<Object> as held.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.AddressReference::get_street_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject.ReverseAddressResult.AddressReference __this__ = (Geo2AddressResultObject.ReverseAddressResult.AddressReference) _params.get("__this__");
                        _res.add(__this__.street);
                    }
                    result.success(_res);
                });
                // street_number goes into a List<Object> as held; a null value keeps its slot.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.AddressReference::get_street_number_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject.ReverseAddressResult.AddressReference __this__ = (Geo2AddressResultObject.ReverseAddressResult.AddressReference) _params.get("__this__");
                        _res.add(__this__.street_number);
                    }
                    result.success(_res);
                });
                // water goes into a List<Object> unchanged.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.AddressReference::get_water_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject.ReverseAddressResult.AddressReference __this__ = (Geo2AddressResultObject.ReverseAddressResult.AddressReference) _params.get("__this__");
                        _res.add(__this__.water);
                    }
                    result.success(_res);
                });
                // crossroad goes into a List<Object> unchanged; as with every handler here, one
                // null address reference stops the request before any reply.
                put("com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.AddressReference::get_crossroad_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        Geo2AddressResultObject.ReverseAddressResult.AddressReference __this__ = (Geo2AddressResultObject.ReverseAddressResult.AddressReference) _params.get("__this__");
                        _res.add(__this__.crossroad);
                    }
                    result.success(_res);
                });
                // distance as a Float per transit route.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Route::get_distance_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Route __this__ = (TransitResultObject.Route) _params.get("__this__");
                        _res.add(__this__.distance);
                    }
                    result.success(_res);
                });
                // duration goes into a List<Long> for transit routes, unlike the Float durations
                // of bicycling and walking routes, so the 64-bit value is kept whole.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Route::get_duration_batch", (args, result) -> {
                    List<Long> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Route __this__ = (TransitResultObject.Route) _params.get("__this__");
                        _res.add(__this__.duration);
                    }
                    result.success(_res);
                });
                // duration_1m goes into a List<Long> per route; the name is used as it stands in
                // both the key and the field.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Route::get_duration_1m_batch", (args, result) -> {
                    List<Long> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Route __this__ = (TransitResultObject.Route) _params.get("__this__");
                        _res.add(__this__.duration_1m);
                    }
                    result.success(_res);
                });
                // bounds goes into a List<Object> as the route holds it.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Route::get_bounds_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Route __this__ = (TransitResultObject.Route) _params.get("__this__");
                        _res.add(__this__.bounds);
                    }
                    result.success(_res);
                });
                // steps is appended as the transit route's reference, one element per map.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Route::get_steps_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Route __this__ = (TransitResultObject.Route) _params.get("__this__");
                        _res.add(__this__.steps);
                    }
                    result.success(_res);
                });
                // id as a String per exit, in request order.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Exit::get_id_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Exit __this__ = (TransitResultObject.Exit) _params.get("__this__");
                        _res.add(__this__.id);
                    }
                    result.success(_res);
                });
                // title as a String per exit.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Exit::get_title_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Exit __this__ = (TransitResultObject.Exit) _params.get("__this__");
                        _res.add(__this__.title);
                    }
                    result.success(_res);
                });
                // vehicle as a String per line, passed on as stored.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Line::get_vehicle_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Line __this__ = (TransitResultObject.Line) _params.get("__this__");
                        _res.add(__this__.vehicle);
                    }
                    result.success(_res);
                });
                // id as a String per line.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Line::get_id_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Line __this__ = (TransitResultObject.Line) _params.get("__this__");
                        _res.add(__this__.id);
                    }
                    result.success(_res);
                });
                // title as a String per line; null values stay in place.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Line::get_title_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Line __this__ = (TransitResultObject.Line) _params.get("__this__");
                        _res.add(__this__.title);
                    }
                    result.success(_res);
                });
                // station_count as an Integer per line, taken from the field and not from the
                // length of stations.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Line::get_station_count_batch", (args, result) -> {
                    List<Integer> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Line __this__ = (TransitResultObject.Line) _params.get("__this__");
                        _res.add(__this__.station_count);
                    }
                    result.success(_res);
                });
                // distance as a Float per line.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Line::get_distance_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Line __this__ = (TransitResultObject.Line) _params.get("__this__");
                        _res.add(__this__.distance);
                    }
                    result.success(_res);
                });
                // price goes into a List<Double>, the only Double reply among the transit classes
                // here, so it is not narrowed to Float.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Line::get_price_batch", (args, result) -> {
                    List<Double> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Line __this__ = (TransitResultObject.Line) _params.get("__this__");
                        _res.add(__this__.price);
                    }
                    result.success(_res);
                });
                // duration as a Float per line, whereas the transit Route handler above uses Long.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Line::get_duration_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Line __this__ = (TransitResultObject.Line) _params.get("__this__");
                        _res.add(__this__.duration);
                    }
                    result.success(_res);
                });
                // destination goes into a List<Object> unchanged.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Line::get_destination_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Line __this__ = (TransitResultObject.Line) _params.get("__this__");
                        _res.add(__this__.destination);
                    }
                    result.success(_res);
                });
                // polyline goes into a List<Object> as the line holds it.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Line::get_polyline_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Line __this__ = (TransitResultObject.Line) _params.get("__this__");
                        _res.add(__this__.polyline);
                    }
                    result.success(_res);
                });
                // geton is appended as the line's reference; GetOnOrOff objects have their own id,
                // title, latLng and exit handlers above.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Line::get_geton_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Line __this__ = (TransitResultObject.Line) _params.get("__this__");
                        _res.add(__this__.geton);
                    }
                    result.success(_res);
                });
                // getoff is appended as the line's reference, read independently of geton.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Line::get_getoff_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Line __this__ = (TransitResultObject.Line) _params.get("__this__");
                        _res.add(__this__.getoff);
                    }
                    result.success(_res);
                });
                // stations is appended as the line's reference, so each reply element is the whole
                // collection for one line.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Line::get_stations_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Line __this__ = (TransitResultObject.Line) _params.get("__this__");
                        _res.add(__this__.stations);
                    }
                    result.success(_res);
                });
                // routes goes into a List<Object> per driving result, as the nested Result object
                // holds it.
                put("com.tencent.lbssearch.object.result.DrivingResultObject.Result::get_routes_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        DrivingResultObject.Result __this__ = (DrivingResultObject.Result) _params.get("__this__");
                        _res.add(__this__.routes);
                    }
                    result.success(_res);
                });
                // distance as a Float per walking leg of a transit plan.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Walking::get_distance_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Walking __this__ = (TransitResultObject.Walking) _params.get("__this__");
                        _res.add(__this__.distance);
                    }
                    result.success(_res);
                });
                // duration as a Float per walking leg.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Walking::get_duration_batch", (args, result) -> {
                    List<Float> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Walking __this__ = (TransitResultObject.Walking) _params.get("__this__");
                        _res.add(__this__.duration);
                    }
                    result.success(_res);
                });
                // direction as a String per walking leg.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Walking::get_direction_batch", (args, result) -> {
                    List<String> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Walking __this__ = (TransitResultObject.Walking) _params.get("__this__");
                        _res.add(__this__.direction);
                    }
                    result.success(_res);
                });
                // accessorial_desc goes into a List<Object> unchanged.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Walking::get_accessorial_desc_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Walking __this__ = (TransitResultObject.Walking) _params.get("__this__");
                        _res.add(__this__.accessorial_desc);
                    }
                    result.success(_res);
                });
                // polyline goes into a List<Object> as the walking leg holds it; this is the last
                // entry the initializer puts before the map is returned.
                put("com.tencent.lbssearch.object.result.TransitResultObject.Walking::get_polyline_batch", (args, result) -> {
                    List<Object> _res = new ArrayList<>();
                    for (int i = 0; i < ((List<Map>) args).size(); i++) {
                        Map<String, Object> _params = ((List<Map>) args).get(i);
                        TransitResultObject.Walking __this__ = (TransitResultObject.Walking) _params.get("__this__");
                        _res.add(__this__.polyline);
                    }
                    result.success(_res);
                });
            }
        };
    }
}

package com.quavatro.ingkee.autotrack.model;

import com.wellara.core.network.model.BaseModel;

import java.util.List;

/**
 * The auto-track config: the patterns (regular expressions over a page name or a click's view path) of the automatic
 * events that are sent.
 */
public class AutoTrackConfigModel extends BaseModel {
    public List<String> upload_event;
}

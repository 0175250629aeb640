package com.obronix.common.pickle.impl;

import com.obronix.common.pickle.api.PickleService;

/** The default PickleService. */
public class PickleServiceImpl implements PickleService {
}

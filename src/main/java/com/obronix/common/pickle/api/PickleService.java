package com.obronix.common.pickle.api;

/** The pickle service that PickleComponent registers with IKFramework. */
public interface PickleService {
}

package com.obronix.common.baselibcomponent.util;

/** Marks a class whose members must keep their names (JSON models). */
public interface ProguardKeep {
}

/*
 * Names two kinds of layer, shapes and text, with no extra data.
 */
package com.soltador.logomaker.enums;

public enum LayerType{
    SHAPES,
    TEXT
}

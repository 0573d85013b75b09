package com.syroZo;

/**
 * Catalog part that this engine leaves unused (Catalog keeps only a null field of it).
 */
class SimpleFuncs {
}

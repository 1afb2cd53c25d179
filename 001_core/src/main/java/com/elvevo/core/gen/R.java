package com.elvevo.core.gen;

public class R
{
    public static final String version = "1_4_14_SMARTTAB_AUGUSTA";
}

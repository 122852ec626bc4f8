/*
 * Byte multipliers for the search size units; GB, at 1,073,741,824, still fits in an int.
 */
package com.android.mifileexplorer.dialog;

enum SizeUnit
{
    B(1),
    KB(1024),
    MB(1024 * 1024),
    GB(1024 * 1024 * 1024);
    
    private int multiplier;
    
    SizeUnit(int mult)
    {
        multiplier = mult;
    }
    
    public long getMultiplier()
    {
        return multiplier;
    }
}

// Stand-in for DataFixerUpper's DataFixer: what upgrades old saved data; the console's data needs none.
package com.mojang.datafixers;

public interface DataFixer { }

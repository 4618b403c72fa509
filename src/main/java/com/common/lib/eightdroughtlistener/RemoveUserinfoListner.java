/*
 * Reports an int code together with a list of EightdRoughtSelectPhone entries from the entity
 * package.
 */
package com.common.lib.eightdroughtlistener;

import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;

import java.util.List;

public interface RemoveUserinfoListner {

    void removeuserinfosuccess(int code, List<EightdRoughtSelectPhone> list);
}

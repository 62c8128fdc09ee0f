/*
 * Sorts lists of AR records in place by ascending detect date, using one comparator held by each
 * holder; subclasses also take on the IResult contract.
 */
package jp.co.belnonex.ten.api.beans;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.belnonex.ten.api.common.callback.IResult;

public abstract class AbstratListHolder <T extends AR> implements IResult {

	private final ARComparator compare = new ARComparator();

	public final void sortList(List<T> sortList){
		// Collections.sort is stable, so records with equal detect dates keep their earlier order.
		Collections.sort(sortList, this.compare);
	}

	private final class ARComparator implements Comparator<T>{

		@Override
		public int compare(T dt1, T dt2) {
			return Long.compare(dt1.getDetectDate(), dt2.getDetectDate());	// ソート順を明らかにするためにWrapperのメソットでcompareを実行
		}

	}

}

/*
 * Checks that a Computed recomputes only when an observable read through its accessor changes, and
 * reports each old and new sum to its listeners.
 */
package io.lornevex.rt.api.observable.computed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.lornevex.rt.api.observable.Observable;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ComputedTest {

	@Test
	void recomputesFromTheObservablesReadThroughTheAccessor() {
		Observable<Integer> a = new Observable<>();
		Observable<Integer> b = new Observable<>();
		Observable<Integer> untracked = new Observable<>();
		a.set(1);
		b.set(2);
		untracked.set(100);
		// The first value is 1 + 2 + 100 = 103.
		Computed<Integer> sum = new Computed<>(accessor -> accessor.get(a) + accessor.get(b) + untracked.get());
		List<String> changes = new ArrayList<>();
		sum.addListener((oldValue, newValue) -> changes.add(oldValue + "->" + newValue));

		a.set(10);
		b.set(20);
		untracked.set(1000);

		// Setting untracked causes no recompute, so the sum keeps its old 100: 10 + 20 + 100 =
		// 130.
		assertEquals(130, sum.get());
		assertEquals(List.of("103->112", "112->130"), changes);
	}
}

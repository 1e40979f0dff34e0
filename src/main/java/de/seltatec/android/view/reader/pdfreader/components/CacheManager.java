/*
 * Keeps page parts in two priority queues, one for queued parts and one for cached parts, and also
 * holds the list of parts currently displayed. getAllParts copies both queues under a shared lock.
 * getDisplayedParts returns the live displayed list itself, not a copy.
 */
package de.seltatec.android.view.reader.pdfreader.components;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class CacheManager {

	private final Object queueLock = new Object();
	private final PartOrderComparator comparator = new PartOrderComparator();

	/**
	 * Read when each CacheManager is built and used only as the initial capacity of both queues.
	 * It does not limit how many parts they can hold.
	 */
	public static int queueCapacity = 120;

	/**
	 * Queued {@link PagePart}s ordered by {@link PartOrderComparator}.
	 */
	private final PriorityQueue<PagePart> queuedParts = new PriorityQueue<>(queueCapacity, comparator);
	/**
	 * Cached {@link PagePart}s ordered by {@link PartOrderComparator}.
	 */
	private final PriorityQueue<PagePart> cachedParts = new PriorityQueue<>(queueCapacity, comparator);

	/**
	 * The {@link PagePart}s currently displayed.
	 */
	private final List<PagePart> displayedParts = new ArrayList<>();

	public List<PagePart> getAllParts() {

		synchronized (queueLock) {

			// Cached parts come first, then queued ones. Each queue is copied in its internal heap
			// order, which is not guaranteed to be sorted by order.
			List temp = new ArrayList(cachedParts);
			temp.addAll(queuedParts);
			return temp;
		}

	}

	public List<PagePart> getDisplayedParts() {
		synchronized (displayedParts) {
			return displayedParts;
		}
	}

	/**
	 * Sorts parts by ascending getOrder(), so the part with the lowest order is at the head of
	 * each queue.
	 */
	class PartOrderComparator implements Comparator<PagePart> {

		@Override
		public int compare(PagePart lhs, PagePart rhs) {
			if (lhs.getOrder() == rhs.getOrder())
				return 0;
			else if (lhs.getOrder() > rhs.getOrder())
				return 1;
			else
				return -1;
		}

	}
}

// Stand-in for the host platform (bps.core): one page of a list with its paging and order.
package bps.core.repository;

import java.util.List;

/**
 * Page (1-based), page size, order and direction of a list; CommonRepository.list fills the items
 * and the total count.
 */
public class Table<T> {

	private int page = 1;
	private int size = 20;
	private String order;
	private boolean asc;
	private List<T> items;
	private long total;

	/** Count of pages, at least 1. */
	public int getPages() {
		if (size <= 0 || total == 0) {
			return 1;
		}
		return (int) ((total + size - 1) / size);
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public boolean isAsc() {
		return asc;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}

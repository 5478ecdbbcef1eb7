/*
 * First-level zone choice with a name, a first letter, and select and visible flags. Only getters
 * exist, so nothing here assigns them.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class AttentionSelectZoneRankOne extends BaseEntity {

	private String name;
	private String firstWord;
	private boolean select;
	private boolean visible;

	public String getName() {
		return name;
	}

	public String getFirstWord() {
		return firstWord;
	}

	public boolean isSelect() {
		return select;
	}

	public boolean isVisible() {
		return visible;
	}
}

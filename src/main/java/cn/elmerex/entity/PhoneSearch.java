/*
 * Empty BaseEntity subclass; adds no fields or methods.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class PhoneSearch extends BaseEntity {
}

/*
 * An entity with no fields of its own; everything it holds comes from BaseEntity.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

public class Users extends BaseEntity {

}

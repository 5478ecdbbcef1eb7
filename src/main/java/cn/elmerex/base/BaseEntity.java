package cn.elmerex.base;

/**
 * 实体类的基类
 */
public class BaseEntity {

}

package com.alvavia.sfip.api.message.transformer;

import java.util.Hashtable;

/**
 * 入参转换类接口
 * @ClassName: SfipBeanTransformerInf
 */

public interface SfipBeanTransformerInf {

    /**
     *
     *  执行参数转换
     * @param direction  交易方向
     * @param request     请求体
     * @param param       参数组
     * @param reqType     方法类型
     * @return Object     转换结果
     *
     */
    Object doTransform(String direction, Object request, Hashtable param, String reqType);

}

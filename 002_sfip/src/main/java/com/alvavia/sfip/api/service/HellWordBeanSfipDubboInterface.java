package com.alvavia.sfip.api.service;

import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * 用于dubbo 服务注册以及注解的配置 处理等关注点
 *
 * @ClassName: HellWordBeanSfipDubboInterface
 */

@Path("sfip-management/HellWordBeanSfipDubboInterface")
@Consumes("application/json")
@Produces("application/json")
public interface HellWordBeanSfipDubboInterface extends HellWordBeanInterface {

}

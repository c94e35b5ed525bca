package com.torvetec.ssio.ssioapi;

import com.torvetec.ssio.UdpOpenTarget;

/**
 * 后台打开UDP连接的任务
 */
public final class UdpOpenTask implements Runnable
{
    //#####################################################################
    // 集合、成员定义
    //#####################################################################
    public final UdpOpenTarget   target;        // 要打开的连接


    //#####################################################################
    // 公有函数
    //#####################################################################
    public UdpOpenTask(UdpOpenTarget target)
    {
        // A null target is accepted here and only fails when run is called.
        this.target = target;
    }


    @Override
    public final void run()
    {
        // Any exception from openFromTask is not caught here and reaches whichever thread or
        // executor runs this task.
        this.target.openFromTask();
    }

}

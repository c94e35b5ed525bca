package com.torvetec.ssio.ssioapi;

import com.torvetec.ssio.Dispatcher;

/**
 * 后台数据分发任务
 */
public final class DispatchRunnable implements Runnable
{
    //#####################################################################
    // 集合、成员定义
    //#####################################################################
    public final Dispatcher        target;        // 所属的分发处理器引用


    //#####################################################################
    // 公有函数
    //#####################################################################
    public DispatchRunnable(Dispatcher socket)
    {
        // A null target is accepted here and only fails when run is called.
        this.target = socket;
    }


    @Override
    public final void run()
    {
        // Any exception from dispatch is not caught here and reaches whichever thread or executor
        // runs this task.
        this.target.dispatch();
    }
}

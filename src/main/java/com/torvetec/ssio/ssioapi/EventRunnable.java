package com.torvetec.ssio.ssioapi;

import com.torvetec.ssio.EventNotifier;

/**
 * 回调事件分发任务
 */
public final class EventRunnable implements Runnable
{
    //#####################################################################
    // 集合、成员定义
    //#####################################################################
    public final EventNotifier          target;        // 事件回调处理器引用


    //#####################################################################
    // 公有函数
    //#####################################################################
    public EventRunnable(EventNotifier c)
    {
        // A null target is accepted here and only fails when run is called.
        this.target = c;
    }


    @Override
    public final void run()
    {
        // Any exception from notifyEvents is not caught here and reaches whichever thread or
        // executor runs this task.
        this.target.notifyEvents();
    }

}

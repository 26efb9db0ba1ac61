// Stand-in for JEI's IJeiRuntime: JEI while it runs; the Workshop's plugin only keeps it.
package mezz.jei.api.runtime;

public interface IJeiRuntime { }

/*
 * Shows how to read and update the shared-data tree through its admin and resident arrays.
 */
package ai.whoo.lib.model

import ai.whoo.lib.communication.LocalFileReadWriter

internal class ExampleUsage {

    val sharedData = SharedData(null as LocalFileReadWriter)

    val installer = sharedData.admin[0]

    val label_i = sharedData.admin[0].label

    val code_i = sharedData.admin[0].contacts[0].customerId

    val code_r = sharedData.residents[0].contacts[0].customerId


    fun exampleUpdates() {

        // Assigning label goes through Resident's setter, which shares the new value.
        sharedData.residents[1].label = "Doe"

        sharedData.residents.add( sharedData.CreateResident() )
    }
}
